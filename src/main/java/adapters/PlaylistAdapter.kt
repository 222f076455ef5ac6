/*
 * Supplies nullable PlaylistItem rows to an AdapterView using the shared RowHolder. Each getView
 * wraps the recycled or newly inflated view in a fresh holder and rebinds it, so its menu button
 * is always shown and reports the row's current position.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bravato.apt.R
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.PlaylistItem
import listeners.PlaylistItemListener

/** A playlist's videos for a ListView; each row's menu button reports onItemMenu. */
class PlaylistAdapter(private val context: Context, private val items: ArrayList<PlaylistItem?>) : BaseAdapter() {
    private var listener: PlaylistItemListener? = null

    fun setItemListener(listener: PlaylistItemListener) {
        this.listener = listener
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)
        // No holder is kept in the view's tag, so the child views are looked up again on every
        // call.
        val row = RowHolder(view)
        val item = items[position]
        // A null item shows empty texts and the default thumbnail; a size that is not a number
        // leaves the info line empty.
        row.show(item?.videoName, item?.videoSize?.toLongOrNull()?.let { AppUtils.formatSize(it) }, item?.thumb)
        row.menu.visibility = View.VISIBLE
        // Captures this call's position; a reused view gets a new listener with its new position.
        row.menu.setOnClickListener { listener?.onItemMenu(position) }
        return view
    }
}
