package com.bravato.apt.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The seek indicator inside YoutubeOverlay: three arrow marks lit in turn, pointing the way of the
 * seek, over the text "N seconds". The three animators hand on to each other through the
 * Alpha*AnimatorListener classes: resetAnimator, then swapAnimator, then holdAnimator, and round.
 */
class SecondView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val marks = LinearLayout(context)
    val firstView: View = mark()
    val secondView: View = mark()
    val thirdView: View = mark()
    val textView = TextView(context)

    /** Lights the second mark. */
    val resetAnimator: ValueAnimator = cycleAnimator { secondView.alpha = it }

    /** Lights the third mark while the first fades. */
    val swapAnimator: ValueAnimator = cycleAnimator {
        thirdView.alpha = it
        firstView.alpha = 1f - it
    }

    /** Fades the second mark. */
    val holdAnimator: ValueAnimator = cycleAnimator { secondView.alpha = 1f - it }

    var seconds: Int = 0
        set(value) {
            field = value
            textView.text = "$value seconds"
        }

    /** Marks point right when forward, left when rewinding. */
    var forward: Boolean = true
        set(value) {
            field = value
            marks.rotation = if (value) 0f else 180f
        }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        marks.addView(firstView)
        marks.addView(secondView)
        marks.addView(thirdView)
        addView(marks)
        textView.setTextColor(Color.WHITE)
        addView(textView)
        seconds = 0
    }

    private fun mark(): View {
        val size = (12 * resources.displayMetrics.density).toInt()
        return View(context).apply {
            background = GradientDrawable().apply { setColor(Color.WHITE) }
            layoutParams = LayoutParams(size, size).apply { setMargins(size / 4, 0, size / 4, 0) }
        }
    }

    private fun cycleAnimator(update: (Float) -> Unit): ValueAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = CYCLE_STEP_MS
            addUpdateListener { update(it.animatedValue as Float) }
        }

    /** Starts the marks cycling. */
    fun start() {
        stop()
        resetAnimator.addListener(AlphaSwapAnimatorListener(this))
        swapAnimator.addListener(AlphaHoldAnimatorListener(this))
        holdAnimator.addListener(AlphaResetAnimatorListener(this))
        resetAnimator.start()
    }

    /** Stops the cycle; the listeners go first, as each one restarts the next step on any end. */
    fun stop() {
        for (animator in listOf(resetAnimator, swapAnimator, holdAnimator)) {
            animator.removeAllListeners()
            animator.cancel()
        }
        firstView.alpha = 0f
        secondView.alpha = 0f
        thirdView.alpha = 0f
    }

    companion object {
        private const val CYCLE_STEP_MS = 250L
    }
}
