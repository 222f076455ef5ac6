/*
 * Forces three child views of a SecondView to fixed opacities when an observed animation starts,
 * then starts that view's holdAnimator once it ends.
 */
package com.bravato.apt.widget

import android.animation.Animator

class AlphaHoldAnimatorListener(private val view: SecondView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        view.firstView.alpha = 1f
        view.secondView.alpha = 1f
        view.thirdView.alpha = 0f
    }

    override fun onAnimationEnd(animation: Animator) {
        view.holdAnimator.start()
    }

    /**
     * Android still calls onAnimationEnd after a cancel, so holdAnimator starts even then.
     */
    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
