package com.bravato.apt.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.DimenRes
import callback.DoubleTapSeekListener

/**
 * The double-tap seek overlay: a shaded arc on the side being seeked, a circle where the finger
 * tapped and the seconds counted so far. Each showSeek seeks once by the set seconds; the overlay
 * hides itself when no tap came for a while. The perform listener hears when it shows and hides.
 */
class YoutubeOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface PerformListener {
        fun onAnimationStart()

        fun onAnimationEnd()
    }

    private val secondView = SecondView(context)
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(48, 255, 255, 255) }
    private val tapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(64, 255, 255, 255) }
    private val arcBounds = RectF()
    private var performListener: PerformListener? = null
    private var arcSize = 0f
    private var seekSeconds = 10
    private var showing = false
    private var forward = true
    private var tapX = 0f
    private var tapY = 0f

    /** The seconds counted in the current run of taps. */
    var seconds = 0
        private set

    private val hideRunnable = Runnable {
        showing = false
        seconds = 0
        secondView.stop()
        performListener?.onAnimationEnd()
    }

    init {
        setWillNotDraw(false)
        addView(secondView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** How far the shaded arc bulges, read from a dimension resource. */
    fun setArcSize(@DimenRes arcSizeRes: Int) {
        arcSize = resources.getDimension(arcSizeRes)
        invalidate()
    }

    fun setPerformListener(listener: PerformListener) {
        performListener = listener
    }

    fun setSeekSeconds(seconds: Int) {
        seekSeconds = seconds
    }

    /**
     * One double tap at (x, y): seeks forward or back by the set seconds through the listener and
     * adds them to the count shown. A tap on the other side starts a new count.
     */
    fun showSeek(x: Float, y: Float, forward: Boolean, listener: DoubleTapSeekListener) {
        if (!showing || this.forward != forward) {
            seconds = 0
            this.forward = forward
            secondView.forward = forward
            (secondView.layoutParams as LayoutParams).gravity =
                Gravity.CENTER_VERTICAL or (if (forward) Gravity.END else Gravity.START)
            secondView.requestLayout()
            secondView.start()
            if (!showing) {
                showing = true
                performListener?.onAnimationStart()
            }
        }
        seconds += seekSeconds
        secondView.seconds = seconds
        tapX = x
        tapY = y
        invalidate()
        if (forward) {
            listener.onForward(seekSeconds.toLong())
        } else {
            listener.onRewind(seekSeconds.toLong())
        }
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, HIDE_DELAY_MS)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!showing) return
        val w = width.toFloat()
        val h = height.toFloat()
        // An oval reaching past the screen edge, so its inner side is an arc arcSize deep.
        if (forward) {
            arcBounds.set(w * 0.6f, -arcSize, w * 1.4f + arcSize, h + arcSize)
        } else {
            arcBounds.set(-w * 0.4f - arcSize, -arcSize, w * 0.4f, h + arcSize)
        }
        canvas.drawOval(arcBounds, arcPaint)
        canvas.drawCircle(tapX, tapY, h / 8f, tapPaint)
    }

    companion object {
        private const val HIDE_DELAY_MS = 750L
    }
}
