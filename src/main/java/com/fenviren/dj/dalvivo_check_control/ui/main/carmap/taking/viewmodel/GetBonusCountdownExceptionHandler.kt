package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import kotlinx.coroutines.CoroutineScope

/**
 * Countdown failures go to the shared ExceptionHandle like other requests.
 */
fun getBonusCountdownExceptionHandler(scope: CoroutineScope, e: Throwable) {
	ExceptionHandle.handleException(e)
}
