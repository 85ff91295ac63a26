/*
 * Lets animator listeners override only onAnimationEnd, since cancel, repeat and start default to
 * empty bodies.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.camera.view

import android.animation.Animator

interface ImgAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
