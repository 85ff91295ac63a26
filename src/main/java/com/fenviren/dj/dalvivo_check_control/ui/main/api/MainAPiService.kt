/*
 * Describes the main module's HTTP endpoints as a Retrofit interface, so Retrofit generates the
 * implementation that builds and sends each request. Every method returns a Deferred of BaseBean
 * wrapping the expected payload type, so the Retrofit instance that creates it must have a call
 * adapter for Deferred registered, and callers await the result from a coroutine. Paths carry no
 * leading slash, so Retrofit resolves each one against the base URL's path. mMainAPiService
 * creates the single lazily shared implementation, and no call order is enforced here.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.api

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingNearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingParkingInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.model.FinishDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.LimitCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.model.ConfigInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.model.UserInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearCarListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingOrderBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.TotalPointBean
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.model.RankBean
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.model.RoutingTableBean
import com.fenviren.dj.dalvivo_check_control.ui.main.search.model.CarAndParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportDataBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportWorkTypeBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.CancelTimesCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderTimeRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.CarDemandStatisticsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GrabWorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.model.WorkRecordBean

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MainAPiService {
    //刷新token
    @POST("refreshToken")
    fun refreshToken(): Deferred<BaseBean<Any>>
    //上报退出登录日志
    @POST("api/logoutLog")
    fun reportLogoutLog(@Body map: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    //上报经纬度
    @POST("user/location")
    fun reportPositionInfo( @Query("elat") elat: Double, @Query("elon") elon: Double): Deferred<BaseBean<Any>>
    //获取用户详情
    @GET("user/getPersonalCenterInfo")
    fun getUserInfo(): Deferred<BaseBean<UserInfoBean>>

    //查询网格列表
    @GET("api/gridRest/queryChildGrid")
    fun getGridList(): Deferred<BaseBean<MutableList<GridBean>>>

    //获取限行车列表
    @GET("api/carTrafficRest/queryLimitCar")
    fun getLimitCarList(@Query("limit") limit: Int?, @Query("subGridId") subGridId: String,
                         @Query("page") page: Int, @Query("size") size: Int)
            : Deferred<BaseBean<LimitCarBean>>

    //获取挪车指令列表
    @POST("carSchedule/getPageParkingCarSchduleInfo")
    fun getRoutingTableList(@Body arrayMap: ArrayMap<String, Any>):
            Deferred<BaseBean<RoutingTableBean>>
    //获取工作记录
    @GET("car/getCarWorkRecord")
    fun getWorkRecordList(@Query("pageNumber") pageNum: Int, @Query("pageSize") pageSize: Int):
            Deferred<BaseBean<WorkRecordBean>>
    //上班打卡
    @GET("work/clickClock")
    fun startWorkUp():Deferred<BaseBean<Any>>
    //下班打卡
    @GET("work/offClock")
    fun startWorkDown():Deferred<BaseBean<Any>>
    //获取网格网点列表
    @POST("crossGridDispatcher/getListGridParking")
    fun getGridParkingList(@Body map: ArrayMap<String, Any>):Deferred<BaseBean<GridParkingBean>>
    //获取车辆需求统计
    @GET("reserveDispathcher/countParkingOrderData")
    fun getCarDemandStatistics(): Deferred<BaseBean<List<CarDemandStatisticsBean>>>
    //查询车辆列表
    @GET("crossGridDispatcher/getListCarInfo")
    fun getGridCarList(@Query("parkingId")parkingId:String):Deferred<BaseBean<List<GridCarBean>>>
    //预定网格任务车辆
    @POST("crossGridDispatcher/destine")
    fun reserveGridCar(@Query("carId") carId: String, @Query("gridTaskNo")gridTaskNo:String):Deferred<BaseBean<Any>>

    //获取网格任务列表
    @GET("crossGridDispatcher/selectListGridTask")
    fun getGridGrabList(@Query("searchGridType") searchGridType: String, @Query("gridName") gridName: String): Deferred<BaseBean<List<GridWorkBean>>>

    //抢网格任务
    @GET("crossGridDispatcher/grapGridTask")
    fun grabGridWork(@Query("gridTaskNo") gridTaskNo: String): Deferred<BaseBean<Boolean>>

    //获取订单抢单列表
    @GET("destineOrder/queryEffectiveList")
    fun getGrabList(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int, @Query("appointmentTypes") type: String): Deferred<BaseBean<GrabWorkInfoBean>>

    //获取已抢订单列表
    @GET("destineOrder/getPickedList")
    fun getGrabbedList(): Deferred<BaseBean<List<WorkInfoBean>>>

    //抢订单
    @GET("destineOrder/pick")
    fun grabDestineOrder(@Query("parkingOrderNo") parkingOrderNo: String, @Query("orderNo") orderNo: String): Deferred<BaseBean<Any>>

    //配置
    @GET("user/getAppConfigData")
    fun getConfigInfo(): Deferred<BaseBean<ConfigInfoBean>>

    //获取停车点详情
    @GET("parking/getParkingDetailAndCarList")
    fun getNearParkingDetail(@Query("parkingId") parkingId: String): Deferred<BaseBean<NearParkingInfo>>

    //获取停车点订单数量
    @GET("parking/getParkingOrderCountInfo")
    fun getNearParkingOrder(@Query("parkingId") parkingId: String): Deferred<BaseBean<MutableList<NearParkingOrderBean>>>

    //获取停车点列表
    @POST("parking/getParkingListResponse")
    fun getNearParkingList(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<MutableList<NearParkingListBean>>>

    //收藏停车点
    @POST("parking/collect")
    fun collectParking(@Query("parkingId") parkingId: String): Deferred<BaseBean<Any>>

    //取消收藏停车点
    @POST("parking/cancelCollect")
    fun cancelCollectParking(@Query("parkingId") parkingId: String): Deferred<BaseBean<Any>>

    //获取收藏停车点列表
    @POST("user/getCollectParkingList")
    fun getCollectParkingList(@Body map: ArrayMap<String, Any>): Deferred<BaseBean<List<MapParkingBean>>>

    //搜索车辆车位信息列表
    @GET("parking/getListCarAndParking")
    fun getCarAndParkingList(@Query("plateNumOrParkingName") searchKey: String)
            : Deferred<BaseBean<CarAndParkingBean>>

    //获取搜索车辆信息
    @GET("car/searchCar")
    fun getCarInfo(@Query("plateNum") plateNum: String)
            : Deferred<BaseBean<String>>

    //获取附近车辆
    @GET("car/getNearest")
    fun getNearCarList(@QueryMap arrayMap: ArrayMap<String, Any>):
            Deferred<BaseBean<NearCarListBean>>

    //获取救援车附近停车点列表
    @POST("parking/getParkingPageInfo")
    fun getRescuingNearParkingList(@Body arrayMap: ArrayMap<String, Any>)
            : Deferred<BaseBean<RescuingNearParkingBean>>

    //获取救援车订单还车信息
    @GET("car/getUserOrderReturnInfo")
    fun getRescuingParkingInfo(@Query("carId") carId: String): Deferred<BaseBean<RescuingParkingInfoBean>>

    //还车
    @POST("car/distributeSettleToReturnCar")
    fun returnRescuingCar(@Body arrayMap: ArrayMap<String, String?>): Deferred<BaseBean<Any>>

    //获取积分规则
    @GET("taskRule/queryList")
    fun getPointRule(): Deferred<BaseBean<List<PointRuleBean>>>

    //获取积分详情
    @POST("point/queryPageInfo")
    fun getPointDetail(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<PointInfoBean>>

    //获取用户总积分
    @POST("point/queryUserPoint")
    fun getTotalPoint(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<TotalPointBean>>

    //根据区域码获取城市码
    @GET("getCityCode")
    fun getCityCode(@Query("adCode") adCode: String): Deferred<BaseBean<Any>>

    //获取数据汇报任务类型
    @GET("api/taskStatistics/getTaskTypes")
    fun getWorkTypeList(): Deferred<BaseBean<MutableList<DataReportWorkTypeBean>>>

    //获取数据汇报详情
    @GET("api/taskStatistics/countTaskFinishRate")
    fun getDataReportData(@Query("childTaskType") taskType: String, @Query("start") startTime: String, @Query("end") endTime: String): Deferred<BaseBean<DataReportDataBean>>

    //获取未下单状态车辆列表
    @POST("car/noOrder")
    fun getNoOrderCarList(@Body arrayMap: ArrayMap<String, Any>): Deferred<BaseBean<NoOrderCarBean>>

    //获取不下单时间规则
    @GET("car/getNoOrderDispatchRule")
    fun getNoOrderTimeRule(): Deferred<BaseBean<NoOrderTimeRuleBean>>

    //获取取消订单次数车辆列表
    @GET("cancelOrderCheckRest/getCarListByGrid")
    fun getCancelTimesCarList(@Query("gridId") gridId: String, @Query("currentPage") page: Int, @Query("pageSize") size: Int): Deferred<BaseBean<CancelTimesCarBean>>

    //获取本月排名列表
    @GET("rank/thisMonth")
    fun getMonthRankList(@Query("pageNum") pageNum: Int): Deferred<BaseBean<RankBean>>

    //获取今日排名列表
    @GET("rank/today")
    fun getTodayRankList(@Query("pageNum") pageNum: Int): Deferred<BaseBean<RankBean>>

    //当月任务类型统计表
    @GET("rank/queryMonthTaskTypeCount")
    fun getMonthFinishDetail(): Deferred<BaseBean<List<FinishDetailBean>>>

    //今日任务类型统计表
    @GET("rank/queryDayTaskTypeCount")
    fun getTodayFinishDetail(): Deferred<BaseBean<List<FinishDetailBean>>>

}
