/*
 * thumb is held only in memory; PlaylistItemDao stores and reads back the other five fields.
 */
package com.bravato.apt.model

import android.graphics.Bitmap

/** A video in a playlist. */
class PlaylistItem(
    var playListId: Int = 0,
    var videoId: String = "",
    var videoName: String? = null,
    var videoPath: String? = null,
    var videoSize: String? = null,
) {
    var thumb: Bitmap? = null
}
