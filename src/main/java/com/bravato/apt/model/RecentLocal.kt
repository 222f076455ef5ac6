package com.bravato.apt.model

import android.graphics.Bitmap

/** A local video played lately, with the position (ms) it was left at. */
class RecentLocal {
    var id: String? = null
    var name: String? = null
    var path: String? = null
    var size: String? = null
    var currentPos: String? = null
    var duration: String? = null
    var isSelected: Boolean = false
    var bitmap: Bitmap? = null
}
