/*
 * Forwards whatever Throwable it gets to ExceptionHandle.handleException, run as a suspend
 * extension on a CoroutineScope.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import kotlinx.coroutines.CoroutineScope

internal class ReportLogoutLogFailure {
    suspend operator fun CoroutineScope.invoke(e: Throwable) {
        ExceptionHandle.handleException(e)
    }
}
