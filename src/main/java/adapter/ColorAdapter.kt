package adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callback.ColorItemClickListener
import com.bravato.apt.R

/**
 * The colour grid of the subtitle colour picker. Each cell shows one colour string (as
 * Color.parseColor reads it) at the set alpha; the selected cell carries a mark. A tap reports
 * onItemClick, a D-pad focus reports onItemSelected.
 */
class ColorAdapter(private val colors: ArrayList<String>, private var selectedIndex: Int) :
    RecyclerView.Adapter<ColorAdapter.ColorHolder>() {

    private var alphaValue = 1f
    private var listener: ColorItemClickListener? = null

    class ColorHolder(view: View) : RecyclerView.ViewHolder(view) {
        val color: View = view.findViewById(R.id.vColor)!!
        val selected: View = view.findViewById(R.id.imgColorSelected)!!
    }

    fun setAlphaValue(alpha: Float) {
        alphaValue = alpha
    }

    fun setOnItemClickListener(listener: ColorItemClickListener) {
        this.listener = listener
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorHolder =
        ColorHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false))

    override fun onBindViewHolder(holder: ColorHolder, position: Int) {
        holder.color.setBackgroundColor(Color.parseColor(colors[position]))
        holder.color.alpha = alphaValue
        holder.selected.visibility = if (position == selectedIndex) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) listener?.onItemSelected(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = colors.size
}
