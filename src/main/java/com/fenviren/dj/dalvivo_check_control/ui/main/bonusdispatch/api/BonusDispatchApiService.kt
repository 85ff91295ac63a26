package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api

import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 *<p>
 *   奖励调度 api service
 *</p>
 */
interface BonusDispatchApiService{


    /**
     * 检测是否有车需要进行奖励调度
     */
    @GET("bonusDispatch/getBonusCountdown")
    fun getBonusCountdown(@Query("carId") carId:String?): Deferred<BaseBean<Int>>

    /**
     * 奖励调度页面获取空闲奖励调度车辆
     */
    @GET("bonusDispatch/getIdleCarList")
    fun getIdleCarList(@Query("parkingId") parkingId:String?): Deferred<BaseBean<List<IdleCarBean>>>

    /**
     *  奖励调度页面获取奖励调度车辆到达的停车点
     */
    @GET("bonusDispatch/getIdleParkingList")
    fun getIdleParkingList(@Query("returnParkingId") returnParkingId:String?): Deferred<BaseBean<List<IdleParkingBean>>>

    /**
     * 奖励调度页面检测是否展示奖励调度图
     */
    @GET("bonusDispatch/checkShowIdleParkingMap")
    fun checkShowIdleParkingMap(@Query("carId") carId:String?,
                                @Query("fromParkingId") parkingId:String?): Deferred<BaseBean<Boolean>>

    /**
     * 奖励调度页面获取奖励调度图
     */
    @GET("bonusDispatch/getIdleParkingMap")
    fun getRewardParkingMap(@Query("fromParkingId") parkingId:String?): Deferred<BaseBean<List<MapParkingBean>>>

    /**
     * 奖励调度页面选择调度点后,下单
     */
    @POST("bonusDispatch/createTask")
    fun createBonusDispatch(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    /**
     * 预约车辆
     */
    @POST("bonusDispatch/destine")
    fun reserveCar(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<Any>>


}
