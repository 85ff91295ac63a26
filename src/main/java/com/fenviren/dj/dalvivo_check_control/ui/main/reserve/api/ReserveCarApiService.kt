/*
 * Declares the Retrofit endpoints behind car reservation: listing reservable cars, fetching a
 * parking point's detail, reserving a car and cancelling a pickup. Each call returns a Deferred
 * wrapping a BaseBean. Callers await that result inside a coroutine, and Retrofit can only build
 * it with a call adapter for Deferred.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.api

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ReserveCarApiService {
    /**
     * The ArrayMap is serialized by the configured converter as the request body, so its keys
     * become field names. The ReserveCarBean result reports lastPage for paging.
     */
    @POST("reserveDispathcher/getListReserveDispathcherCar")
    fun getReserveCarList(@Body map: ArrayMap<String, Any>): Deferred<BaseBean<ReserveCarBean>>

    /**
     * 获取停车点详细信息
     */
    @GET("parking/getReserveDispatcherParkingDetail")
    fun getReturnParkingDetailx(@Query("parkingId") parkingId: String?): Deferred<BaseBean<MapParkingBean>>

    /**
     * 预定车辆
     * @param orderNo 预定order_no
     * @param carId 车辆id
     */
    @POST("destineOrder/destine")
    fun reserveCar(@Query("carId") carId: String, @Query("orderNo") orderNo: String?): Deferred<BaseBean<Any>>

    /**
     * 取消预约接车
     * @param parkingOrderNo 订单号
     */
    @GET("destineOrder/cancelPick")
    fun cancelReserveWork(@Query("parkingOrderNo") parkingOrderNo: String, @Query("orderNo") orderNo: String?
                          ,@Query("reason") reason: String): Deferred<BaseBean<Any>>
}
