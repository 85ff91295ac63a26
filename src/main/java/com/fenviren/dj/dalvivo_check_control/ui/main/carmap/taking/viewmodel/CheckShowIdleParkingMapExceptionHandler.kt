package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import kotlinx.coroutines.CoroutineScope

/**
 * Every failure goes to the shared ExceptionHandle, with no idle-parking-specific handling.
 */
fun checkShowIdleParkingMapExceptionHandler(scope: CoroutineScope, e: Throwable) {
	ExceptionHandle.handleException(e)
}
