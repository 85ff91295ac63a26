/*
 * ViewModel for a car under rescue. Each public method builds its request parameters, runs one API
 * call through launchOnUITryCatch from CarMapViewModel, and publishes the outcome on a single
 * LiveData as a State subclass, which observers tell apart by concrete type. The only other shared
 * state is the parking page counter: searchNearParking moves it before initSearchNearParkingMap
 * reads it, so that order must hold. Start-rescue photos go out as multipart form parts; the other
 * requests send maps or a plain id.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingNearParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingParkingInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.viewmodel.CarMapViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 描述：救援中车辆 ViewModel
 */
class RescuingCarViewModel : CarMapViewModel() {
    /**
     * One stream carries the states of every request. A newer request's state replaces an older
     * one, so observers of one operation also receive the states of the others.
     */
    private val _mRescueSate = MutableLiveData<State>()
    val mRescueSate: LiveData<State>
        get() = _mRescueSate
    /**
     * 1-based page index for the near-parking search. initSearchNearParkingMap reads it as
     * pageNum, so it must already hold the page wanted when that map is built.
     */
    private var mParkingPageNum = 1

    /**
     * 获取救援详情
     *
     * @param taskNo 救援工单号
     */
    override fun getRescueDetail(taskNo: String) {
        // Every request below follows the same order: LoadingState before the call, then a result
        // or ErrorState, then LoadedState from finallyBlock, which runs on both success and
        // failure. Observers therefore always see LoadedState last and must not treat it as
        // clearing the result.
        launchOnUITryCatch(
            {
                // Each request shows its own loading message resource. Only the resource id
                // differs between the methods.
                _mRescueSate.value = LoadingState(R.string.dialog_loading_work_detail)
                mMapAPiService.getRescueDetail(taskNo)
            },
            {
                // A server reply with a non-success code does not throw. It reaches the UI as an
                // ErrorState that carries the server's message and code.
                if (it.code == ErrorStatus.SUCCESS) {
                    val info = it.result
                    // RescueInfoState declares a non-null RescueInfo, while the other result
                    // states declare nullable fields.
                    _mRescueSate.value = RescueInfoState(info)
                } else _mRescueSate.value =
                    ErrorState(it.message, it.code)
            },
            {
                // Thrown failures are turned into a message by ExceptionHandle and posted through
                // the one-argument ErrorState form, without the code that server errors pass.
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))

            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * 联系司机
     *
     * @param taskNo       救援工单号
     * @param contactTime  联系司机时间
     */
    fun contactUser(taskNo: String, contactTime: Long) {
        // The map is built before the coroutine starts, so it holds the arguments as they were
        // when the method was called.
        val contactMap = initContactMap(taskNo, contactTime)

        // No state is posted here, neither loading, result nor error, so observers of mRescueSate
        // never see this request.
        launchOnUITryCatch(
            {
                mCarMapApiService.contactUser(contactMap)
            },
            {
                // 联系结果不更新界面状态
                if (it.code == ErrorStatus.SUCCESS) {
                } else {
                }
            },

            {
                // The value returned by handleException is not used, so a failure here reaches no
                // observer.
                ExceptionHandle.handleException(it)
            },
            {

            },
            true
        )
    }

    /**
     * 开始救援
     *
     * @param taskNo       救援工单号
     * @param arrived      是否到达确认
     * @param rescueType   救援类型
     * @param pathList     拍照路径
     */
    fun startRescue(
        taskNo: String,
        arrived: Boolean,
        rescueType: String,
        pathList: List<String>? = null
    ) {
        // Parts are assembled before the request runs. A null pathList gives a form with only the
        // three text fields.
        val startRescueFileList =
            initRescueFileList(taskNo, arrived, rescueType, pathList)
        launchOnUITryCatch(
            {
                _mRescueSate.value = LoadingState(R.string.dialog_loading_upload)
                mCarMapApiService.startTakeRescuePhoto(startRescueFileList)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val startRescueResult = it.result
                    // it.result is passed on as is; the state keeps it as Any?, so observers must
                    // cast it themselves.
                    _mRescueSate.value = StartRescueState(startRescueResult)
                } else _mRescueSate.value =
                    ErrorState(it.message, it.code)
            },
            {
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * 完成救援
     *
     * @param taskNo       救援工单号
     */
    fun finishRescue(taskNo: String) {
        // finishRescue sends only the task number, which initMap builds.
        val finishRescueFileMap = initMap(taskNo)
        launchOnUITryCatch(
            {
                _mRescueSate.value = LoadingState(R.string.dialog_loading_finish)
                mCarMapApiService.finishRescue(finishRescueFileMap)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val finishRescueResult = it.result
                    _mRescueSate.value = FinishRescueState(finishRescueResult)
                } else _mRescueSate.value =
                    ErrorState(it.message, it.code)
            },
            {
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * 获取附近网点列表
     *
     * @param method      加载方式，"refresh" 时从第一页开始
     * @param parkingName 网点名称
     * @param carId      车机器编号
     */
    fun searchNearParking(method: String = "refresh", parkingName: String, carId: String) {
        // Any method other than "refresh" advances to the next page; when such a request fails
        // the counter is stepped back, so the next "loadMore" asks for the
        // same page again.
        if (method == "refresh") {
            // A worked sequence: refresh sets page 1, and loadMore moves it to 2. If page 2 fails,
            // the counter drops back to 1, so the next loadMore asks for page 2 again.
            mParkingPageNum = 1
        } else mParkingPageNum++
        val nearParkingMap = initSearchNearParkingMap(carId, parkingName)

        launchOnUITryCatch(
            {
                _mRescueSate.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getRescuingNearParkingList(nearParkingMap)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val parkingList = it.result
                    // method is handed on so observers can tell a first page from a later one.
                    _mRescueSate.value = NearParkingListState(method, parkingList)
                } else {
                    // The check against 1 keeps the counter from going below the first page.
                    if (method != "refresh" && mParkingPageNum > 1) mParkingPageNum--
                    _mRescueSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                // Thrown failures roll the page back the same way as server errors.
                if (method != "refresh" && mParkingPageNum > 1) mParkingPageNum--
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * 还车
     *
     * @param parkingName 网点名称
     * @param parkingId  网点 ID
     * @param carId      车机器编号
     * @param taskType   任务类型
     */
    fun returnRescuingCar(
        parkingName: String?,
        parkingId: String?,
        carId: String,
        taskType: String
    ) {
        // parkingId and parkingName may be null. They are still put into the map as null values.
        val returnRescuingCarMap = initReturnRescuingCarMap(carId, taskType, parkingId, parkingName)

        launchOnUITryCatch(
            {
                _mRescueSate.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.returnRescuingCar(returnRescuingCarMap)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val result = it.result
                    _mRescueSate.value = ReturnRescuingCarState(result)
                } else _mRescueSate.value =
                    ErrorState(it.message, it.code)
            },
            {
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * 查询救援车辆网点信息
     *
     * @param carId      车机器编号
     */
    fun getRescuingParkingInfo(carId: String) {

        launchOnUITryCatch(
            {
                _mRescueSate.value = LoadingState(R.string.dialog_loading)
                // This request sends carId directly instead of a parameter map.
                mMainAPiService.getRescuingParkingInfo(carId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val result = it.result
                    _mRescueSate.value = RescuingParkingInfoState(result)
                } else _mRescueSate.value =
                    ErrorState(it.message, it.code)
            },
            {
                _mRescueSate.value =
                    ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mRescueSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Multipart requests 请求参数处理
     *
     * @param taskNo 救援任务号
     * @param arrived 是否到达
     * @param rescueType 救援类型
     * @param pathList 拍照路径
     */
    private fun initRescueFileList(
        taskNo: String,
        arrived: Boolean,
        rescueType: String,
        pathList: List<String>?
    ): List<MultipartBody.Part> {
        //自定义请求实体
        val fileBuilder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("taskNo", taskNo)
            .addFormDataPart("arrived", arrived.toString())
            .addFormDataPart("rescueType", rescueType)
        // Each path adds one file part, all under the same field name "photo", so the server
        // receives the photos as repeated fields in the order given.
        pathList?.forEach {
            initFileBody(fileBuilder, "photo", it)
        }
        // Only the parts are returned, not the built body. The service gets them as a list, and
        // the FORM type set on the builder is not passed along with them.
        return fileBuilder.build().parts()
    }

    /**
     * 初始化文件体
     *
     * @param fileBody body 构造器
     * @param name     回传参数
     * @param filePath 文件路径
     */
    private fun initFileBody(
        fileBody: MultipartBody.Builder,
        name: String,
        filePath: String
    ): MultipartBody.Builder {
        // The path is not checked here. A missing file shows up only when the request body is
        // written.
        val file = File(filePath)
        // Every file part is labelled multipart/form-data, not with a type taken from the file
        // itself.
        val fileData = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // file.name becomes the part's filename. The builder returned is the same instance that
        // was passed in, and the caller ignores it.
        return fileBody.addFormDataPart(name, file.name, fileData)
    }

    /**
     * 初始化 Map 请求参数
     *
     * @param taskNo 救援工单号
     */
    private fun initMap(taskNo: String): ArrayMap<String, String> {
        // The local name says contact, but finishRescue is the only user of this map.
        val contactMap = ArrayMap<String, String>()
        contactMap["taskNo"] = taskNo
        return contactMap
    }

    /**
     * 初始化联系用户参数
     *
     * @param taskNo       任务号
     * @param contactTime  联系时间
     * */
    private fun initContactMap(taskNo: String, contactTime: Long): ArrayMap<String, Any> {
        val contactMap = ArrayMap<String, Any>()
        contactMap["taskNo"] = taskNo
        contactMap["contactTime"] = contactTime
        return contactMap
    }

    /**
     * 初始化 搜索附近停车场 Map 请求参数
     *
     * @param carId 车机器编号
     * @param parkingName 网点名称
     */
    private fun initSearchNearParkingMap(carId: String, parkingName: String): ArrayMap<String, Any> {
        val contactMap = ArrayMap<String, Any>()
        contactMap["carId"] = carId
        // The page size is fixed at 20. pageNum is read from the counter at build time, so a
        // refresh followed by two loadMore calls sends pageNum 3.
        contactMap["pageSize"] = 20
        contactMap["pageNum"] = mParkingPageNum
        contactMap["parkingName"] = parkingName
        return contactMap
    }

    /**
     * 初始化 还车 Map 请求参数
     *
     * @param carId 车机器编号
     * @param taskType 任务类型
     * @param parkingId 网点 ID
     * @param parkingName 网点名称
     */
    private fun initReturnRescuingCarMap(
        carId: String,
        taskType: String,
        parkingId: String?,
        parkingName: String?
    ): ArrayMap<String, String?> {
        val contactMap = ArrayMap<String, String?>()
        contactMap["carId"] = carId
        // The taskType argument is sent under the key childTaskType.
        contactMap["childTaskType"] = taskType
        // The id and name are stored even when null, under the returnParking keys.
        contactMap["returnParkingId"] = parkingId
        contactMap["returnParkingName"] = parkingName
        return contactMap
    }

    /**
     * There is one State type per request, and observers dispatch on the concrete type.
     * NearParkingListState also carries the load method, and the parking beans are nullable.
     */
    data class RescueInfoState(val rescueInfo: RescueInfo) : State()
    data class StartRescueState(val result: Any?) : State()
    data class FinishRescueState(val result: Any?) : State()
    data class NearParkingListState(val method: String, val parkingList: RescuingNearParkingBean?) : State()
    data class ReturnRescuingCarState(val result: Any?) : State()
    data class RescuingParkingInfoState(val parkingInfoBean: RescuingParkingInfoBean?) : State()
}
