/*
 * Builds a constant-speed rotation animator for a view, and starts or cancels it only when that
 * changes its running state.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

fun View.setAnimator(): ObjectAnimator {
    // Rotating from 0 to 1080 degrees is three full turns over 20000 ms.
    return ObjectAnimator.ofFloat(this, "rotation", 0f, 1080f).apply {
        interpolator = LinearInterpolator()
        duration = 20000
    }
}

fun ObjectAnimator.startAnimator() {
    // Returning early keeps a running animator from restarting at 0 degrees.
    if (isRunning()) {
        return
    }
    start()
}

fun ObjectAnimator.cancelAnimator() {
    if (isRunning()) {
        cancel()
    }
}
