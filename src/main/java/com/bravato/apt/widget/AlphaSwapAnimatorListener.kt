/*
 * Makes only a SecondView's first child visible when an observed animation starts, then starts its
 * swapAnimator when that animation ends.
 */
package com.bravato.apt.widget

import android.animation.Animator

class AlphaSwapAnimatorListener(private val view: SecondView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        view.firstView.alpha = 1f
        view.secondView.alpha = 0f
        view.thirdView.alpha = 0f
    }

    override fun onAnimationEnd(animation: Animator) {
        // This also runs after a cancel, since Android reports onAnimationEnd following
        // onAnimationCancel.
        view.swapAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
