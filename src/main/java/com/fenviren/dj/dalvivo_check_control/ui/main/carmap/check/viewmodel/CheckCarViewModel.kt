/*
 * Drives the car-check screen. It loads a car's check data, finishes a check, sends a check
 * message and uploads up to three check photos through mCarMapApiService, and it builds a fixed
 * list of abnormality options for the UI. Each request goes through launchOnUITryCatch with four
 * lambdas: one posts a LoadingState and makes the call, one maps the response by its code, one
 * turns a thrown exception into an ErrorState, and one posts LoadedState. All four requests write
 * into the single _mCheckCarInfoSate LiveData, so an observer tells them apart by State subtype.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.AbnormalCheckCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.CheckCarBean

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CheckCarViewModel : BaseViewModel() {

    /**
     * Holds the current task number and is never null, since saveTaskNo stores an empty string in
     * place of null.
     */
    var mTaskNo = ""
    fun saveTaskNo(taskNo: String?) {
        mTaskNo = taskNo ?: ""
    }

    fun getTaskNo() = mTaskNo

    /**
     * Success states, one per request; the observer of mCheckCarInfoSate matches on these types to
     * know which call finished and to read its result.
     */
    data class CheckCarInfoState(val checkCarBean: CheckCarBean) : State()
    data class FinishCheckCarState(val result: Any?) : State()
    data class SendCheckMsgState(val result: Any?) : State()
    data class UploadCheckPhotoState(val result: Any?) : State()

    /**
     * Shared by every request in this class, so a later call's LoadingState or result replaces an
     * earlier one's.
     */
    private val _mCheckCarInfoSate = MutableLiveData<State>()
    val mCheckCarInfoSate: LiveData<State>
        get() = _mCheckCarInfoSate

    fun getCheckCarInfoList(carId: String?) {
        launchOnUITryCatch(
            {
                _mCheckCarInfoSate.value =
                    LoadingState(R.string.dialog_loading_work_detail)

                mCarMapApiService.getCheckCarInfoList(carId)
            },
            {
                // A response that arrives with any code other than ErrorStatus.SUCCESS becomes an
                // ErrorState carrying the server's message and code, not a CheckCarInfoState.
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCheckCarInfoSate.value = CheckCarInfoState(it.result)
                } else {
                    _mCheckCarInfoSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                val error = ExceptionHandle.handleException(it)
                _mCheckCarInfoSate.value = ErrorState(error)
            },
            {
                _mCheckCarInfoSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Sends taskNo and msgContent as a two-entry map and posts FinishCheckCarState on success.
     */
    fun finishCheckCar(taskNo: String, msgContent: String) {
        val map = initParamsMap(taskNo, msgContent)
        launchOnUITryCatch(
            {
                _mCheckCarInfoSate.value =
                    LoadingState(R.string.dialog_loading_send)

                mCarMapApiService.finishCheckCar(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCheckCarInfoSate.value = FinishCheckCarState(it.result)
                } else {
                    _mCheckCarInfoSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                val error = ExceptionHandle.handleException(it)
                _mCheckCarInfoSate.value = ErrorState(error)
            },
            {
                _mCheckCarInfoSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Same request shape and flow as finishCheckCar, but it calls sendCheckMsg and posts
     * SendCheckMsgState on success.
     */
    fun sendCheckMsg(taskNo: String, msgContent: String) {
        val map = initParamsMap(taskNo, msgContent)
        launchOnUITryCatch(
            {
                _mCheckCarInfoSate.value =
                    LoadingState(R.string.dialog_loading_send)

                mCarMapApiService.sendCheckMsg(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCheckCarInfoSate.value = SendCheckMsgState(it.result)
                } else {
                    _mCheckCarInfoSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                val error = ExceptionHandle.handleException(it)
                _mCheckCarInfoSate.value = ErrorState(error)
            },
            {
                _mCheckCarInfoSate.value = LoadedState
            },
            true
        )
    }

    /**
     * The parts are built here, before launchOnUITryCatch is called, so an exception while
     * building them propagates to the caller instead of reaching the error lambda.
     */
    fun uploadCheckPhoto(taskNo: String, pathList: List<String>?) {
        val list = initCheckPhotoFileList(taskNo, pathList)
        launchOnUITryCatch(
            {
                _mCheckCarInfoSate.value =
                    LoadingState(R.string.dialog_loading_upload)

                mCarMapApiService.uploadCheckPhoto(list)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCheckCarInfoSate.value = UploadCheckPhotoState(it.result)
                } else {
                    _mCheckCarInfoSate.value = ErrorState(it.message, it.code)
                }
            },
            {
                val error = ExceptionHandle.handleException(it)
                _mCheckCarInfoSate.value = ErrorState(error)
            },
            {
                _mCheckCarInfoSate.value = LoadedState
            },
            true
        )
    }

    /**
     * Returns a fresh list of nine options in a fixed display order, each pairing an icon with a
     * label, all created with 0 as the first argument.
     */
    fun initAbnormalCheckCarData(): MutableList<AbnormalCheckCarBean> {
        val arrayList = mutableListOf<AbnormalCheckCarBean>()
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_damage, R.string.abnormal_car_damage))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_fault, R.string.abnormal_car_fault))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_clean, R.string.abnormal_car_clean))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_plate, R.string.abnormal_miss_license_plate))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_key, R.string.abnormal_miss_key))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_tire, R.string.abnormal_tire_problem))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_energy, R.string.abnormal_energy_problem))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_parking_fee, R.string.abnormal_parking_fee_problem))
        arrayList.add(AbnormalCheckCarBean(0, R.drawable.ic_abnormal_car_other, R.string.abnormal_others_problem))
        return arrayList
    }

    /**
     * Builds a form with a taskNo field plus one file part per real photo, then returns only its
     * parts for the API call.
     */
    private fun initCheckPhotoFileList(
        taskNo: String,
        pathList: List<String>?
    ): MutableList<MultipartBody.Part> {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("taskNo", taskNo)

        // When pathList is non-null it must hold at least three entries, read by position as left,
        // front and right. Example: ["a.jpg", "null", "c.jpg"] yields the parts taskNo, left
        // (a.jpg) and right (c.jpg). A null list yields only taskNo.
        if (pathList != null) {

            // Slots holding the string "null" have no photo
            if (pathList[0] != "null") {
                initFileBody(builder, "left", pathList[0])
            }
            if (pathList[1] != "null") {
                initFileBody(builder, "front", pathList[1])
            }
            if (pathList[2] != "null") {
                initFileBody(builder, "right", pathList[2])
            }
        }

        return builder.build().parts()
    }

    /**
     * Adds one file part to formBuilder under the given field name, using the file's last path
     * segment as the filename, and returns that same builder; the caller relies on the in-place
     * change, not on the return value.
     */
    private fun initFileBody(
        formBuilder: MultipartBody.Builder,
        name: String,
        filePath: String
    ): MultipartBody.Builder {
        val file = filePath.let {
            File(it)
        }
        val requestBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), file).let {
                formBuilder.addFormDataPart(name, file.name, it)
            }
        return requestBody
    }

    /**
     * Packs the two fields shared by finishCheckCar and sendCheckMsg; a new map is made on each
     * call.
     */
    private fun initParamsMap(
        taskNo: String,
        msgContent: String
    ): ArrayMap<String, String> {
        val map = ArrayMap<String, String>()
        map["taskNo"] = taskNo
        map["msgContent"] = msgContent
        return map
    }
}
