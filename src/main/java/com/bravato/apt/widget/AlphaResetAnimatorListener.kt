/*
 * Forces opacities on a SecondView's children when an observed animation starts, then starts that
 * view's resetAnimator once it ends.
 */
package com.bravato.apt.widget

import android.animation.Animator

class AlphaResetAnimatorListener(private val view: SecondView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        // The first view is hidden and the other two shown, replacing whatever alphas they had.
        view.firstView.alpha = 0f
        view.secondView.alpha = 1f
        view.thirdView.alpha = 1f
    }

    override fun onAnimationEnd(animation: Animator) {
        view.resetAnimator.start()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
