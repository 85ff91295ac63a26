/*
 * Runs the clean task's requests and hands every result to the activity and its two fragments
 * through one LiveData of State, so observers must tell results apart by their State class, and
 * only the latest value is held. Each request method builds its parameters first. It then passes
 * launchOnUITryCatch four blocks: one posts a LoadingState and calls the service, one maps the
 * response, one turns a thrown error into an ErrorState and one posts LoadedState. Photo uploads
 * go out as multipart parts, and the finish calls send a map keyed by the same slot names.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanAfterPhotoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model.CleanBeforePhotoBean
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Description ： 清洗任务共用的viewmodel，CleanActivity 与清洗前、清洗完成两个 Fragment 共享
 */
class CleanViewModel : BaseViewModel() {
    /**
     * 清洗任务 共用的请求结果
     */
    private val _mCleanState = MutableLiveData<State>()
    /**
     * Read-only view for observers; only this class writes _mCleanState.
     */
    val mCleanState: LiveData<State>
        get() = _mCleanState

    /**
     * Photo fields of the server's beans in slot order 1 to 5 (left, right, driver seat, front
     * seat, rear seat), as CleanFragmentExt shows them. They name the file parts and the finish
     * parameters.
     */
    private val mCleanBeforeNames = arrayOf("beforeCleanLeftfront", "beforeCleanRightBehind",
            "beforeCleanDriverSeat", "beforeCleanFrontSeat", "beforeCleanCarRearSeat")
    /**
     * Both arrays hold five names, so the vararg photo lists may hold at most five entries, in
     * slot order; an index of 5 would have no name.
     */
    private val mCleanAfterNames = arrayOf("afterCleanLeftfront", "afterCleanRightBehind",
            "afterCleanDriverSeat", "afterCleanFrontSeat", "afterCleanCarRearSeat")

    /**
     * 传递 公共参数（taskNo to carId，上次清洗时间 to 本月清洗次数）给Fragment的请求结果
     */
    data class CleanCommonParamsState(val pair: Pair<String, String>, val pairCleanInfo: Pair<String, String>) : State()

    /**
     * Makes no request: it pushes the task number, car id and clean history straight to the
     * fragments through the shared stream.
     */
    fun setCommonParams(pair: Pair<String, String>, pairCleanInfo: Pair<String, String>) {
        _mCleanState.value = CleanCommonParamsState(pair, pairCleanInfo)
    }

    /**
     * 传递图片数据给Fragment的请求结果，photoSource 区分清洗前（cleanBefore）与清洗完成（cleanAfter）
     */
    data class PhotoInfoMapState(val hashMap: HashMap<Int, Any?>, val photoSource: String?) : State()

    fun setPhotoInfoMap(hashMap: HashMap<Int, Any?>, photoSource: String?) {
        _mCleanState.value = PhotoInfoMapState(hashMap, photoSource)
    }

    /**
     * 清洗任务状态的请求结果，"10" 为清洗前拍照已完成
     */
    data class CleanStatusState(val status: String) : State()

    /**
     * A response whose code is not ErrorStatus.SUCCESS becomes an ErrorState carrying the server's
     * message and code; only a success posts the task status string.
     */
    fun getCleanStatus(taskNo: String) {
        launchOnUITryCatch({
            _mCleanState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.getCleanStatus(taskNo)
        }, {
            // SUCCESS is the only code treated as success; any other code, even one that comes
            // with a result, goes to ErrorState.
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = CleanStatusState(it.result.taskStatus)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            // A thrown error is turned into a message by ExceptionHandle.handleException; this
            // ErrorState carries no code.
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 清洗前照片的请求结果
     */
    data class CleanBeforePhotoState(val cleanBeforePhotoBean: CleanBeforePhotoBean) : State()

    /**
     * Follows the same flow as getCleanStatus, but posts the whole before-photo bean on success.
     */
    fun getCleanBeforePhoto(taskNo: String) {
        launchOnUITryCatch({
            _mCleanState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.getCleanBeforePhoto(taskNo)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = CleanBeforePhotoState(it.result)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 清洗前照片上传的请求结果
     */
    data class UploadCleanBeforePhotoState(val cleanBeforePhotoBean: CleanBeforePhotoBean) : State()

    fun uploadCleanBeforePhoto(taskNo: String, vararg arg: String) {
        /**
         * The parts are built here, before the request block runs, from the local paths among arg.
         */
        val fileList = initCleanPhotoFileList(taskNo, mCleanBeforeNames, *arg)
        launchOnUITryCatch({
            // The upload uses its own loading text, distinct from the one used by the fetch and
            // finish requests.
            _mCleanState.value = LoadingState(R.string.dialog_loading_upload)
            mCarMapApiService.uploadCleanBeforePhoto(fileList)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = UploadCleanBeforePhotoState(it.result)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 完成清洗前拍照的请求结果
     */
    data class FinishCleanBeforePhotoState(val result: Any?) : State()

    fun finishCleanBeforePhoto(taskNo: String, carId: String, vararg arg: String) {
        /**
         * The finish request sends the before-photo slot names with whatever values arg holds.
         */
        val paramsMap = initFinishParamsMap(taskNo, carId, mCleanBeforeNames, *arg)
        launchOnUITryCatch({
            _mCleanState.value = LoadingState(R.string.dialog_loading_finish)
            mCarMapApiService.finishCleanBeforePhoto(paramsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = FinishCleanBeforePhotoState(it.result)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 清洗完成照片上传的请求结果
     */
    data class UploadCleanAfterPhotoState(val cleanAfterPhotoBean: CleanAfterPhotoBean) : State()

    fun uploadCleanAfterPhoto(taskNo: String, vararg arg: String) {
        /**
         * Works the same as the before-photo upload but uses the after-clean names, so the parts
         * reach the server under the after fields.
         */
        val fileList = initCleanPhotoFileList(taskNo, mCleanAfterNames, *arg)
        launchOnUITryCatch({
            _mCleanState.value = LoadingState(R.string.dialog_loading_upload)
            mCarMapApiService.uploadCleanAfterPhoto(fileList)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = UploadCleanAfterPhotoState(it.result)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 完成清洗工单的请求结果
     */
    data class FinishCleanAfterPhotoState(val result: Any?) : State()

    fun finishCleanPhoto(taskNo: String, carId: String, vararg arg: String) {
        /**
         * Completes the whole clean order with the after-clean names; success posts
         * FinishCleanAfterPhotoState.
         */
        val paramsMap = initFinishParamsMap(taskNo, carId, mCleanAfterNames, *arg)
        launchOnUITryCatch({
            _mCleanState.value = LoadingState(R.string.dialog_loading_finish)
            mCarMapApiService.finishCleanPhoto(paramsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCleanState.value = FinishCleanAfterPhotoState(it.result)
            } else {
                _mCleanState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mCleanState.value = ErrorState(ExceptionHandle.handleException(it))
        }, {
            _mCleanState.value = LoadedState
        }, true)
    }

    /**
     * 初始化 清洗照片上传 的请求参数
     */
    private fun initCleanPhotoFileList(taskNo: String, names: Array<String>, vararg arg: String): MutableList<MultipartBody.Part> {
        // taskNo is always the first part, so a call with every slot skipped still returns one
        // part. Example: arg of "null", a value starting with http, "/x/a.jpg", "null", "null"
        // yields taskNo plus one file part named beforeCleanDriverSeat.
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("taskNo", taskNo)
        // As in the fee report, only a local path is attached: "null" marks an empty slot and an
        // "http" value is already on the server.
        arg.forEachIndexed { index, path ->
            if (path != "null" && !path.startsWith("http")) {
                // index comes from the full arg list, not from the attached files, so a skipped
                // slot does not shift the later names.
                builder.initFileBody(names[index], path)
            }
        }
        return builder.build().parts()
    }

    /**
     * 创建文件
     */
    private fun MultipartBody.Builder.initFileBody(name: String, filePath: String): MultipartBody.Builder {
        val file = File(filePath)
        // The file is wrapped as is, with no check here that it exists; its own name becomes the
        // part's filename.
        val filesBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        return addFormDataPart(name, file.name, filesBody)
    }

    /**
     * 初始化 完成拍照 的请求参数，照片按槽位顺序对应 names
     */
    private fun initFinishParamsMap(taskNo: String, carId: String, names: Array<String>, vararg arg: String): ArrayMap<String, Any> {
        // Keys are taskNo, carId, then one per slot; every value goes in unchanged, so "null"
        // markers and http addresses reach the server too. Example: two args give names[0] and
        // names[1] with those values, and the other three slots are absent.
        val paramsMap = ArrayMap<String, Any>()
        paramsMap["taskNo"] = taskNo
        paramsMap["carId"] = carId
        arg.forEachIndexed { index, photo ->
            paramsMap[names[index]] = photo
        }
        return paramsMap
    }
}
