/*
 * Runs a circular reveal on a given view, growing from the view's centre outward, on Lollipop and
 * later; on older API levels the call does nothing. The layout only keeps the last animator it
 * built.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.animation.Animator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.hypot

/**
 *     desc   : 揭示动画效果
 *
 */
class AnimatorConstraintLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    private lateinit var animator: Animator

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun startAnimator(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The end radius is the full diagonal, so the circle passes the corners well before
            // the end. For example, a 300x400 view gives 500, while the farthest corner is only
            // 250 from the centre.
            animator = ViewAnimationUtils.createCircularReveal(
                    view,
                    view.width / 2,
                    view.height / 2,
                    0f,
                    hypot(view.width.toDouble(), view.height.toDouble()).toFloat())
            animator.duration = 500
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.start()
        }
    }
}
