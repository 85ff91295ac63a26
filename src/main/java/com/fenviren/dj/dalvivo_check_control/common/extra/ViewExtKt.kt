package com.fenviren.dj.dalvivo_check_control.common.extra

import android.view.View

/**
 * 防重复点击: a click within [time] ms of the last handled one is ignored.
 * The block receives the clicked view as its own type.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    // Each call to clickWithTrigger gets its own timer starting at 0, so the first click always
    // passes.
    var lastClickTime = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= time) {
            lastClickTime = now
            block(this)
        }
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visiable() {
    visibility = View.VISIBLE
}
