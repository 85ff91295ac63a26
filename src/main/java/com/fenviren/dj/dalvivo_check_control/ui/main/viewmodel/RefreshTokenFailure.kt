/*
 * Passes any Throwable it receives to ExceptionHandle.handleException when invoked as a suspend
 * extension on a CoroutineScope.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import kotlinx.coroutines.CoroutineScope

 internal class RefreshTokenFailure {
     suspend operator fun CoroutineScope.invoke(e: Throwable) {
         ExceptionHandle.handleException(e)
     }
}
