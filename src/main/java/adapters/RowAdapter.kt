package adapters

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravato.apt.R

/** "1 video", "3 videos". */
fun videoCount(count: Int): String = if (count == 1) "1 video" else "$count videos"

/** One row of item_video: a thumbnail, a name and an info line; an activated row is a selected one. */
class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val thumb: ImageView = view.findViewById(R.id.ivThumb)
    private val name: TextView = view.findViewById(R.id.tvName)
    private val info: TextView = view.findViewById(R.id.tvInfo)
    val menu: ImageView = view.findViewById(R.id.ivMenu)

    fun show(title: String?, detail: String?, bitmap: Bitmap?, selected: Boolean = false) {
        name.text = title
        info.text = detail
        if (bitmap != null) thumb.setImageBitmap(bitmap) else thumb.setImageResource(R.drawable.ic_video_thumb)
        itemView.isActivated = selected
    }
}

/**
 * The lists' shared adapter: binds each item to a row, reports taps and long presses by position,
 * and lays rows out upright (thumbnail above the text) when the grid has more than one column.
 */
open class RowAdapter<T>(private val items: List<T>, private val bind: (RowHolder, T) -> Unit) :
    RecyclerView.Adapter<RowHolder>() {
    var span = 1
    var onClick: ((Int) -> Unit)? = null
    var onLongClick: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val holder = RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))
        holder.itemView.setOnClickListener { holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { onClick?.invoke(it) } }
        holder.itemView.setOnLongClickListener {
            holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { onLongClick?.invoke(it) }
            true
        }
        return holder
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        (holder.itemView as LinearLayout).orientation =
            if (span > 1) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        bind(holder, items[position])
    }

    override fun getItemCount(): Int = items.size
}
