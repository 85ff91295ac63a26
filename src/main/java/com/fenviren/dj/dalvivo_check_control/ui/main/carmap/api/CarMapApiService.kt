/*
 * Declares the Retrofit endpoints behind the car map screens: car work info and status, parking
 * and change-car lookups, starting and finishing work, charging and ground locks, refuelling,
 * check and cleaning photos, transfers, fee and material reports, call records, notes and logs,
 * traffic rules, rescue and insurance. Each method maps to one path relative to the Retrofit base
 * URL and returns a Deferred of the shared BaseBean envelope, so callers await it inside a
 * coroutine and read the payload type named in the generic. Input travels in one of three ways:
 * @Query or @QueryMap values in the URL, an ArrayMap body written by the instance's converter, or
 * a list of multipart parts. Kotlin default arguments are filled in before the proxy sees the
 * call, so the server receives them as ordinary values.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api

import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.model.ChangeCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingCompanyBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingGroundLockBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingStationBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.CloseGroundLockBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.CheckCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanAfterPhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanBeforePhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.model.CarLimitRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarDevBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarMoreInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.CarNoteBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.ReturnCarRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilNosBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilRecordsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.ChargePhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.FeeRepeatBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.MaterialInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.model.TransferUserBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.CarChargingSwitchStatusBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.NearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CarMapApiService {

    @GET("car/getCarWorkInfoResponse")
    fun getCarInfo(
        @Query("carId") carId: String?,
        @Query("parkingId") parkingId: String? = ""
    ): Deferred<BaseBean<TakingCarBean>>

    /**
     * destined is written with toString, so getTakingCarInfo("7") sends carId=7&destined=true.
     * This path differs from getCarInfo yet decodes into the same TakingCarBean.
     */
    @GET("car/getCarDestineResponse")
    fun getTakingCarInfo(
        @Query("carId") carId: String?,
        @Query("destined") destined: Boolean = true
    ): Deferred<BaseBean<TakingCarBean>>

    @GET("car/getCarWorkStatus")
    fun getCarStatus(@Query("carId") carId: String?): Deferred<BaseBean<Int>>

    /**
     * In these three lookups parkingId is a non-null String, so the caller must supply one. carId
     * may be null, and is then dropped from the URL.
     */
    @GET("parking/getParkingBasicInfo")
    fun getNearParkingInfo(
        @Query("carId") carId: String?,
        @Query("parkingId") parkingId: String
    ): Deferred<BaseBean<NearParkingBean>>

    @GET("parking/getParkingAllowListChangeCar")
    fun getChangeCarList(
        @Query("carId") carId: String?,
        @Query("parkingId") parkingId: String
    ): Deferred<BaseBean<ChangeCarBean>>

    @GET("car/getCarDetail")
    fun getCarDetail(
        @Query("carId") carId: String?,
        @Query("parkingId") parkingId: String
    ): Deferred<BaseBean<CarDetailBean>>

    @GET("work/getWorkCountdown")
    fun getWorkCountdown(): Deferred<BaseBean<List<PopWorkBean>>>

    @GET("work/finishWork")
    fun finishWork(@QueryMap params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    @GET("work/changeCar")
    fun finishWorkAndChangeCar(@QueryMap params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    /**
     * isBlue is non-null, so it is always sent, as isBlue=true or isBlue=false.
     */
    @GET("work/startWork")
    fun startWork(
        @Query("carId") carId: String?,
        @Query("isBlue") connectBle: Boolean
    ): Deferred<BaseBean<Any>>

    @GET("sweepCharge/queryGroundLockInfo")
    fun getGroundLockInfo(
        @Query("operatorId") operatorId: String,
        @Query("connectorId") connectorId: String
    ): Deferred<BaseBean<ChargingGroundLockBean>>

    /**
     * Unlike the nearby charging lookups, the charge state query is a POST whose parameters travel
     * in the body map rather than the URL.
     */
    @POST("sweepCharge/queryChargeState")
    fun getChargingStatus(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<CarChargingStatusBean>>

    @GET("sweepCharge/queryChargeSwitchInfo")
    fun getChargingSwitchStatus(@Query("carId") carId: String?): Deferred<BaseBean<CarChargingSwitchStatusBean>>

    @GET("sweepCharge/queryListChargingCompany")
    fun getBrandList(): Deferred<BaseBean<List<ChargingBrandBean>>>

    @GET("sweepCharge/queryChargingCompany")
    fun getChargingCompany(@Query("cooperationOperatorId") companyCode: String): Deferred<BaseBean<ChargingCompanyBean>>

    /**
     * pageNum is always sent, and pageSize defaults to 20. So getChargingStationList("op", 1) asks
     * for operatorId=op&pageNum=1&pageSize=20, while passing null for pageSize leaves it out of
     * the URL.
     */
    @GET("sweepCharge/getNearChargingStation")
    fun getChargingStationList(
        @Query("operatorId") operatorId: String,
        @Query("pageNum") pageNumber: Int,
        @Query("pageSize") pageSize: Int? = 20
    ): Deferred<BaseBean<ChargingStationBean>>

    /**
     * startCharging and closeGroundLock type their body values as non-null Any, so the compiler
     * stops null entries. stopCharging allows nullable values, and how a null is written there
     * depends on the converter.
     */
    @POST("sweepCharge/startCharge")
    fun startCharging(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    @POST("sweepCharge/stopCharge")
    fun stopCharging(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    @POST("sweepCharge/updateUnlockDownState")
    fun closeGroundLock(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<CloseGroundLockBean>>

    @GET("refuel/getOilNoList")
    fun getOilNos(): Deferred<BaseBean<List<OilNosBean>>>

    /**
     * Station search, order history and payment pass their parameters in a body map.
     * getOilStationDetail instead needs gasId and operatorId as non-null query values, which are
     * always sent.
     */
    @POST("refuel/queryGasStationPageInfo")
    fun getOilStations(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<OilStationsBean>>

    @GET("refuel/getGasStationDetail")
    fun getOilStationDetail(
        @Query("gasId") oilStationId: String,
        @Query("operatorId") operatorId: String
    ): Deferred<BaseBean<OilStationDetailBean>>

    @POST("refuel/querySimpleRefuelOrderPageInfo")
    fun getOilRecords(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<OilRecordsBean>>

    @POST("refuel/pay")
    fun payOilFee(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    @GET("checkTask/getCheckTask")
    fun getCheckCarInfoList(
        @Query("carId") carId: String?
    ): Deferred<BaseBean<CheckCarBean>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("checkTask/takePhoto")
    fun uploadCheckPhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<Any>>

    @POST("checkTask/sendMsg")
    fun sendCheckMsg(@Body params: ArrayMap<String, String>): Deferred<BaseBean<Any>>

    @POST("checkTask/finishCheck")
    fun finishCheckCar(@Body params: ArrayMap<String, String>): Deferred<BaseBean<Any>>

    @POST("car/report")
    fun reportMaterial(@Body params: ArrayMap<String, String?>): Deferred<BaseBean<Any>>

    @GET("car/getListMaterielLoss")
    fun getMaterialList(
        @Query("carId") carId: String?
    ): Deferred<BaseBean<List<MaterialInfoBean>>>

    @GET("car/getListCarCommond")
    fun getCarCommandList(@Query("carId") carId: String?): Deferred<BaseBean<CarDevBean>>

    /**
     * taskNo is required here and in getCleanStatus. Each cleaning photo stage has an upload call
     * that returns a bean and a separate finish call that posts a map with non-null values.
     */
    @GET("task/finishPageV2")
    fun getCleanBeforePhoto(@Query("taskNo") taskNo: String): Deferred<BaseBean<CleanBeforePhotoBean>>

    @GET("task/queryTaskCleanState")
    fun getCleanStatus(@Query("taskNo") taskNo: String): Deferred<BaseBean<CleanStatusBean>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("task/uploadTaskCleanBeforePicV2")
    fun uploadCleanBeforePhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<CleanBeforePhotoBean>>

    @POST("task/beforeFinishPicV2")
    fun finishCleanBeforePhoto(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("task/uploadTaskCleanFinishPicV2")
    fun uploadCleanAfterPhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<CleanAfterPhotoBean>>

    @POST("task/finishPicV2")
    fun finishCleanPhoto(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("reserveDispathcher/uploadActivityDispatchePhoto")
    fun uploadReserveWorkCleanPhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<Boolean>>

    /**
     * The empty default still sends workUserName= with no value; pass null to omit it. The payload
     * is a MutableList, so callers can edit the returned list in place.
     */
    @GET("assign/getWorkingWorkUser")
    fun getTransferUserList(
        @Query("workUserName") userName: String? = ""
    ): Deferred<BaseBean<MutableList<TransferUserBean>>>

    @POST("assign/assign")
    fun transferToOther(@Body params: ArrayMap<String, String>): Deferred<BaseBean<Any>>

    /**
     * Either argument is dropped from the URL when null, so a call with both null sends no
     * parameters.
     */
    @GET("work/canclegrab")
    fun cancelGrab(
        @Query("carId") carId: String?,
        @Query("reason") reason: String?
    ): Deferred<BaseBean<Any>>

    @GET("parkingFee/getReportFeeCondition")
    fun getFeeRepeat(@Query("carId") carId: String?): Deferred<BaseBean<FeeRepeatBean>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("parkingFee/reportParkingFeePhotos")
    fun uploadChargePhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<ChargePhotoBean>>

    @POST("parkingFee/reportParkingFee")
    fun reportParkingCharge(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("options/uploadPhotos")
    fun uploadPhotos(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<List<String>>>

    @POST("options/carOffline")
    fun getCarDownReason(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<List<CarShelfInfoBean>>>

    @GET("parking/getUndergroundParkingResponse")
    fun getParkingFloorInfo(@Query("parkingId") parkingId: String): Deferred<BaseBean<ParkingFloorBean>>

    @GET("work/genPhoneCallActionId")
    fun getSipCallActionId(): Deferred<BaseBean<String>>

    @POST("work/uploadPhoneCallRecord")
    fun uploadSipCallRecord(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<Any>>

    @GET("car/getCarMoreInfo")
    fun getCarMoreInfo(@Query("carId") carId: String): Deferred<BaseBean<CarMoreInfoBean>>

    @POST("car/saveCarNotes")
    fun saveCarNote(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    /**
     * rows sits between two parameters, so callers skip it by naming carId. For example,
     * getCarNoteList(1, carId = "7") sends page=1&rows=20&carId=7.
     */
    @GET("car/queryCarNotesPage")
    fun getCarNoteList(
        @Query("page") pageNumber: Int,
        @Query("rows") pageSize: Int = 20,
        @Query("carId") carId: String?
    ): Deferred<BaseBean<CarNoteBean>>

    @POST("car/queryReturnCarLog")
    fun getReturnCarRecord(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<ReturnCarRecordBean>>

    /**
     * The return, control and state logs all decode into ReturnCarRecordBean. Only this one is a
     * GET that turns its map into query parameters, where a null value makes Retrofit throw; the
     * other two post the map as a body.
     */
    @GET("car/queryCarControlLog")
    fun getCarCommandRecord(@QueryMap params: ArrayMap<String, Any?>): Deferred<BaseBean<ReturnCarRecordBean>>

    @POST("car/queryCarStateLog")
    fun getCarStatusRecord(@Body params: ArrayMap<String, Any?>): Deferred<BaseBean<ReturnCarRecordBean>>

    /**
     * Like every path here it has no leading slash, so it is appended to the base URL's path,
     * giving baseUrl + api/carTrafficRest/queryRule.
     */
    @GET("api/carTrafficRest/queryRule")
    fun getCarLimitRule(@Query("carId") carId: String): Deferred<BaseBean<CarLimitRuleBean>>

    @Headers("methodType: postFile")
    @Multipart
    @POST("rescue/begin")
    fun startTakeRescuePhoto(@Part fileList: List<MultipartBody.Part>): Deferred<BaseBean<Any>>

    @POST("rescue/contactUser")
    fun contactUser(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>

    @POST("rescue/finish")
    fun finishRescue(@Body params: ArrayMap<String, String>): Deferred<BaseBean<Any>>

    @GET("car/checkInsuranceOrderRepeat")
    fun checkInsuranceStatus(
        @Query("workNo") workNo: String
    ): Deferred<BaseBean<Boolean>>

    /**
     * Both insurance calls are GETs with a non-null key and a Boolean payload; the check is keyed
     * by workNo, the report by carId.
     */
    @GET("car/reportInsurance")
    fun reportInsurance(@Query("carId") carId: String): Deferred<BaseBean<Boolean>>

    @POST("oilFee/reportOilFee")
    fun reportOilCharge(@Body params: ArrayMap<String, Any>): Deferred<BaseBean<Any>>
}
