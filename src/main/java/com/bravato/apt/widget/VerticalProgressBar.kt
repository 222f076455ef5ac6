package com.bravato.apt.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A determinate progress bar that fills from the bottom up (the brightness and volume level): it
 * keeps its own width and height, and its drawables clip vertically from the bottom.
 */
class VerticalProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr)
