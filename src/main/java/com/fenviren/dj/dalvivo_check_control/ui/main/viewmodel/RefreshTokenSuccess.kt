/*
 * Suspend CoroutineScope extension taking a BaseBean<Any>; its body is empty, so invoking it has
 * no effect.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import kotlinx.coroutines.CoroutineScope

internal class RefreshTokenSuccess {
    suspend operator fun CoroutineScope.invoke(data: BaseBean<Any>) {
        // the result is not used
    }
}
