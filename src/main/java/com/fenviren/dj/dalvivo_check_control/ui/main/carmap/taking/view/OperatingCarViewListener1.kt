/*
 * A singleton String callback whose invoke ignores its argument entirely.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

internal object OperatingCarViewListener1 : Function1<String, Unit> {
    override fun invoke(it: String) {
    }
}
