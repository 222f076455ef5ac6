/*
 * Shows RecentLocal rows through RowAdapter; a null entry binds empty texts, the default thumbnail
 * and an unselected state.
 */
package adapters

import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.RecentLocal
import listeners.ItemClickListener

/** Recently played videos: name and size; selected ones show activated. */
class RecentAdapter(recents: ArrayList<RecentLocal?>) : RowAdapter<RecentLocal?>(recents, { row, recent ->
    row.show(recent?.name, recent?.size?.toLongOrNull()?.let { AppUtils.formatSize(it) }, recent?.bitmap, recent?.isSelected == true)
}) {
    fun setColumnCount(columns: Int) {
        // Read in onBindViewHolder: above one column, rows stack the thumbnail over the text.
        span = columns
    }

    fun setItemClickListener(listener: ItemClickListener) {
        onClick = listener::onItemClick
        onLongClick = listener::onItemLongClick
    }
}
