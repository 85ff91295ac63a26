/*
 * A singleton no-argument callback whose invoke does nothing when called.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

internal object SetTakingCarInfoLambda3 : Function0<Unit> {
    override fun invoke() {
    }
}
