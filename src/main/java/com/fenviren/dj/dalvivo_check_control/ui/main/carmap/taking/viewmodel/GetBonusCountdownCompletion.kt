package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import kotlinx.coroutines.CoroutineScope

/**
 * Takes no action, so finishing the countdown request changes no state.
 */
fun getBonusCountdownCompletion(scope: CoroutineScope) {
}
