/*
 * Wraps RowAdapter for Video items: the info line joins the time and formatted size with a dot,
 * leaving out a missing time or a size that is not a number.
 */
package adapter

import adapters.RowAdapter
import com.bravato.apt.commons.AppUtils
import com.bravato.apt.model.Video
import listener.VideoItemListener

/** The device's videos: name, then length and size. */
class VideoAdapter(videos: ArrayList<Video>) : RowAdapter<Video>(videos, { row, video ->
    row.show(video.name, listOfNotNull(video.time, video.size?.toLongOrNull()?.let { AppUtils.formatSize(it) }).joinToString(" · "), video.bitmap)
}) {
    fun setColumns(columns: Int) {
        span = columns
    }

    fun setListener(listener: VideoItemListener) {
        // Bound references, so taps and long presses reach the listener directly by position.
        onClick = listener::onItemClick
        onLongClick = listener::onItemLongClick
    }
}
