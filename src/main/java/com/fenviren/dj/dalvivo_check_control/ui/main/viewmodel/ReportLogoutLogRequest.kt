/*
 * Keeps a string-keyed ArrayMap and passes it to the main API service's reportLogoutLog on each
 * invoke, returning that call's Deferred.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import kotlinx.coroutines.Deferred

internal class ReportLogoutLogRequest(private val map: ArrayMap<String, Any>) {
    operator fun invoke(): Deferred<BaseBean<Any>> = mMainAPiService.reportLogoutLog(map)
}
