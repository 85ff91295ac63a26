/*
 * Completion hook for the idle parking map check; its body is empty.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import kotlinx.coroutines.CoroutineScope

fun checkShowIdleParkingMapCompletion(scope: CoroutineScope) {
}
