package com.fenviren.dj.dalvivo_check_control.ui.main.map.api

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.GrabCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueMsgInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 地图接口
 */
interface MapAPiService {

    //获取停车点详情及车辆列表
    @GET("parking/getParkingDetailAndCarList")
    fun getParkingDetail(@Query("parkingId") parkingId:String): Deferred<BaseBean<ParkingInfo>>

    //获取停车点列表
    @POST("parking/getParkingTaskInfo")
    fun getMapParkingList(@Body map: ArrayMap<String, Any>): Deferred<BaseBean<List<MapParkingBean>>>

    //搜索车辆
    @GET("car/queryCarInfo")
    fun getSearchCarInfo(@Query("carId") carId: String): Deferred<BaseBean<SearchCarInfo>>

    //抢单
    @GET("work/grabcar")
    fun grabCar(@Query("carId") carId:String,@Query("parkingId")parkingId:String?=""): Deferred<BaseBean<GrabCarBean>>

    /**
     * 获取救援任务
     */
    @GET("rescue/getRescue")
    fun getRescueDetail(@Query("taskNo") parkingId: String) : Deferred<BaseBean<RescueInfo>>

    /**
     * 获取救援消息任务
     */
    @GET("rescue/getRescueDetail")
    fun getRescueMsgDetail(@Query("taskNo") parkingId: String) : Deferred<BaseBean<RescueMsgInfo>>

    /**
     * 救援任务-出发
     */
    @POST("rescue/go")
    fun startRescue(@Body map: ArrayMap<String, Any>) : Deferred<BaseBean<Any>>

    /**
     * 发送消息反馈
     */
    @POST("rescue/sendMsg")
    fun sendRescueMsg(@Body map: ArrayMap<String, Any>) : Deferred<BaseBean<Any>>

    /**
     * 获取工作倒计时
     */
    @GET("work/getWorkCountdown")
    fun getWorkCountdown(): Deferred<BaseBean<List<PopWorkBean>>>
}
