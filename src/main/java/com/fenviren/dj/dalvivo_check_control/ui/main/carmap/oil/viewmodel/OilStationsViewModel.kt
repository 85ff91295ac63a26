/*
 * Drives the oil station, oil record, payment, detail and photo upload requests. Each public
 * method builds its parameters, runs the service call through launchOnUITryCatch and reports back
 * by setting one shared LiveData of State. A success code gives a result-specific State subclass,
 * while a non-success code or a caught exception gives ErrorState, and the fourth block sets
 * LoadedState. Since all six operations write to the same stream, observers tell results apart by
 * the State subclass. Two page counters hold paging for stations and records, and the map builders
 * read them, so a counter must change before its map is built.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilNosBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilRecordsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationsBean

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OilStationsViewModel : BaseViewModel() {

    /**
     * Only this class writes the backing value. Observers get the read-only view below, so every
     * state change goes through these methods.
     */
    private val _mOilStationsState = MutableLiveData<State>()
    val mOilStationsState: LiveData<State>
        get() = _mOilStationsState

    /**
     * 获取支持的油号列表
     */
    fun getOilNos() {
        // Unlike the list, payment, detail and upload calls, this one publishes no LoadingState
        // before the request.
        launchOnUITryCatch({
            mCarMapApiService.getOilNos()
        }, {
            if (it.code === ErrorStatus.SUCCESS) {
                // The result is passed on as it is and may be null, since OilNosState accepts a
                // nullable list.
                _mOilStationsState.value = OilNosState(it.result)
            } else
                _mOilStationsState.value = ErrorState(it.message, it.code)
        }, {
            // ExceptionHandle turns the exception into the message. No code is passed, so
            // ErrorState's own default applies, unlike the list methods, which pass -1.
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }

    /**
     * 获取加油站列表
     */
    fun getOilStations(method: String, oilNo: Int?, taskNo: String, operatorId: String) {
        // Any method other than "refresh" advances the page before the request, and a failed
        // request rolls it back. So after a failed page 3, the next load-more asks for page 3
        // again. The same method string is passed back in OilStationsState so the observer knows
        // whether to replace the list or append to it.
        if (method == "refresh") mStationPageNum = 1 else mStationPageNum += 1
        // The map is built after the counter changes, so currentPage carries the new page. For
        // example, after page 2 a non-refresh call sends currentPage 3, and a refresh sends 1.
        val map = initOilStationsMap(oilNo, taskNo, operatorId)
        launchOnUITryCatch({
            // LoadingState is set inside the request block, just before the network call.
            _mOilStationsState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.getOilStations(map)
        }, {
            if (it.code === ErrorStatus.SUCCESS) {
                _mOilStationsState.value = OilStationsState(method, it.result)
            } else {
                if (method != "refresh") mStationPageNum -= 1
                // List failures always report code -1 rather than the server's code.
                _mOilStationsState.value = ErrorState(it.message, -1)
            }
        }, {
            // The exception path rolls the page back just like a non-success reply, so both kinds
            // of failure leave the counter where it was.
            if (method != "refresh") mStationPageNum -= 1
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it), -1)
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }


    /**
     * 获取油费记录
     */
    fun getOilRecords(method: String, operatorId: String, carId: String) {
        // This uses the same advance-then-roll-back paging as the station list, with its own
        // counter, so paging records never moves the station page.
        if (method == "refresh") mRecordPageNum = 1 else mRecordPageNum += 1
        val map = initOilRecordMap(operatorId, carId)
        launchOnUITryCatch({
            // No LoadingState is published for record requests.
            mCarMapApiService.getOilRecords(map)
        }, {
            if (it.code === ErrorStatus.SUCCESS) {
                // The method string is echoed back so the observer can tell a refresh from an
                // appended page.
                _mOilStationsState.value = OilRecordsState(method, it.result)
            } else {
                if (method != "refresh") mRecordPageNum -= 1
                _mOilStationsState.value = ErrorState(it.message, -1)
            }
        }, {
            if (method != "refresh") mRecordPageNum -= 1
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it), -1)
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }

    /**
     * 支付油费
     */
    fun payOilFee(
        amount: Int, gasId: String, gasName: String, gunNo: Int,
        oilNo: Int, litre: Double, operatorId: String, priceGun: Int,
        priceUnit: Int, photoUrl: String, taskNo: String
    ) {
        // All payment parameters are copied into the map before the coroutine starts. The server
        // key names come from initPayOilFeeMap.
        val map = initPayOilFeeMap(
            amount,
            gasId,
            gasName,
            gunNo,
            oilNo,
            litre,
            operatorId,
            priceGun,
            priceUnit,
            photoUrl,
            taskNo
        )
        launchOnUITryCatch({
            // Payment shows its own loading text resource instead of the generic one.
            _mOilStationsState.value = LoadingState(R.string.dialog_loading_pay)
            mCarMapApiService.payOilFee(map)
        }, {
            if (it.code === ErrorStatus.SUCCESS) {
                // The result has no model type here. PayOilFeeState holds it as Any?.
                _mOilStationsState.value = PayOilFeeState(it.result)
            } else
                _mOilStationsState.value = ErrorState(it.message, it.code)
        }, {
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }

    /**
     * 获取加油站详细信息
     */
    fun getOilStationDetail(oilStationId: String, operatorId: String) {
        // The detail request sends the station id and operator id as separate arguments, not
        // through a map.
        launchOnUITryCatch({
            _mOilStationsState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.getOilStationDetail(oilStationId, operatorId)
        }, {
            if (it.code === ErrorStatus.SUCCESS)
                _mOilStationsState.value = OilStationDetailState(it.result)
            else
                _mOilStationsState.value = ErrorState(it.message, it.code)
        }, {
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }

    /**
     * 上传油费图片
     */
    fun uploadPhotos(photoPath: String) {
        // The multipart list is built before launching, from the path as given. The file is not
        // checked here.
        val list = initPhotosFileList(photoPath)
        launchOnUITryCatch({
            _mOilStationsState.value = LoadingState(R.string.dialog_loading_upload)
            mCarMapApiService.uploadPhotos(list)
        }, {
            if (it.code === ErrorStatus.SUCCESS)
                _mOilStationsState.value = UploadPhotosState(it.result)
            else
                _mOilStationsState.value = ErrorState(it.message, it.code)
        }, {
            _mOilStationsState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mOilStationsState.value = LoadedState
        }, true)
    }


    /**
     * Both counters start at page 1 and are changed only by getOilStations and getOilRecords,
     * including their failure rollbacks.
     */
    private var mStationPageNum = 1
    private var mRecordPageNum = 1

    //=====================RequestBody=================================//

    private fun initPhotosFileList(photoPath: String): List<MultipartBody.Part> {
        // The FORM builder is used only to produce parts. This returns a single part named
        // "photos".
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        initFileBody(builder, "photos", photoPath)
        return builder.build().parts()
    }

    private fun initFileBody(
        builder: MultipartBody.Builder,
        name: String,
        filePath: String
    ): MultipartBody.Builder {
        val file = File(filePath)
        // The whole file becomes the body with media type multipart/form-data. The part's file
        // name is the last segment of the path.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return builder.addFormDataPart(name, file.name, requestBody)
    }

    //=====================  RequestBody =================================//

    //=================================Map===============================================//

    private fun initOilStationsMap(
        oilNo: Int?,
        taskNo: String,
        operatorId: String
    ): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        // When oilNo is null, the key is left out entirely rather than sent as null.
        oilNo?.let {
            map["oilNo"] = oilNo
        }
        map["taskNo"] = taskNo
        map["operatorId"] = operatorId
        // The page is read at build time, so it reflects the increment already made by
        // getOilStations.
        map["currentPage"] = mStationPageNum
        return map
    }

    private fun initOilRecordMap(
        operatorId: String,
        carId: String
    ): ArrayMap<String, Any?> {
        // Only carId and currentPage go into the record request.
        val map = ArrayMap<String, Any?>()
        map["carId"] = carId
        map["currentPage"] = mRecordPageNum
        return map
    }

    private fun initPayOilFeeMap(
        amount: Int,
        gasId: String,
        gasName: String,
        gunNo: Int,
        oilNo: Int,
        litre: Double,
        operatorId: String,
        priceGun: Int,
        priceUnit: Int,
        photoUrl: String,
        taskNo: String
    ): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        // Some server keys differ from the parameter names. amount is sent as amountGun, and
        // photoUrl is sent as gasStationPhotoUrl.
        map["amountGun"] = amount
        map["gasId"] = gasId
        map["gasName"] = gasName
        map["gunNo"] = gunNo
        map["oilNo"] = oilNo
        map["litre"] = litre
        map["operatorId"] = operatorId
        map["priceGun"] = priceGun
        map["priceUnit"] = priceUnit
        map["gasStationPhotoUrl"] = photoUrl
        map["taskNo"] = taskNo
        return map
    }

    //============================Map====================================================//

    data class OilNosState(val oilNoList: List<OilNosBean>?) : State()
    /**
     * method holds the caller's string unchanged. "refresh" means replace the list, and any other
     * value means append the page.
     */
    data class OilStationsState(val method: String, val oilStationsBean: OilStationsBean?) :
        State()

    /**
     * Records follow the same rule: method tells the observer whether to replace or append, and
     * the bean may be null.
     */
    data class OilRecordsState(val method: String, val oilRecordsBean: OilRecordsBean?) :
        State()

    /**
     * This holds the list of strings returned by the upload call, which may be null.
     */
    data class UploadPhotosState(val photoList: List<String>?) : State()
    /**
     * Holds the station detail returned on success, which may be null.
     */
    data class OilStationDetailState(val oilStationDetailBean: OilStationDetailBean?) : State()

    /**
     * The payment result is untyped, so an observer must cast it to use it.
     */
    data class PayOilFeeState(val result: Any?) : State()

}
