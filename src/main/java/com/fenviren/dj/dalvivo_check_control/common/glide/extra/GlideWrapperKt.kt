/*
 * Lets callers configure a GlideWrapper in a lambda block, then hands it to execute.
 */
package com.fenviren.dj.dalvivo_check_control.common.glide.extra

fun load(init: GlideWrapper.() -> Unit) {
    val wrapper = GlideWrapper()
    wrapper.init()
    execute(wrapper)
}


private fun execute(wrap: GlideWrapper) {
    val image = wrap.image
}
