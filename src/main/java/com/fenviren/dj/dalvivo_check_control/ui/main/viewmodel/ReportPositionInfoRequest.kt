/*
 * Keeps one LatLng and, on each invoke, sends its latitude and longitude as separate arguments to
 * the main API service's reportPositionInfo, returning that call's Deferred.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import kotlinx.coroutines.Deferred

internal class ReportPositionInfoRequest(private val latLng: LatLng){
    operator fun invoke(): Deferred<BaseBean<Any>> = mMainAPiService.reportPositionInfo(latLng.latitude, latLng.longitude)
}
