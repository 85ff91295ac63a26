package com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.api

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * @Description    还车停车场的网络API
 */
interface ReturnParkingApiService {

    /**
     * 获取预约调度停车场详情
     */
    @GET("parking/getReserveDispatcherParkingDetail")
    fun getReturnParkingDetail(@Query("parkingId") parkingId: String?): Deferred<BaseBean<MapParkingBean>>

}
