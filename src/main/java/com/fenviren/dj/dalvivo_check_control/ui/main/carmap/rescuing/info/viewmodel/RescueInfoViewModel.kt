/*
 * Runs three server calls for a rescue screen: starting a rescue for a car, fetching a task's
 * rescue details, and sending a message on a task. Each call reports its progress through one
 * shared State LiveData. Every call builds its parameters and hands launchOnUITryCatch a block
 * that posts a LoadingState with its own string resource before calling mMapAPiService. It also
 * passes handlers that turn the response or exception into a State. A response code of
 * ErrorStatus.SUCCESS gives one of the nested result states; any other code gives an ErrorState
 * with the server's message and code.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueMsgInfo

/**
 * @des:救援viewModel
 */
class RescueInfoViewModel : BaseViewModel() {
    /**
     * Only this class writes the state, through value, which LiveData requires on the main thread.
     */
    private val _mRescueInfoSate = MutableLiveData<State>()

    /**
     * All three calls share this stream, so a later call's LoadingState can replace an earlier
     * result before an observer sees it; observers tell the calls apart by State subtype.
     */
    val mRescueInfoSate: LiveData<State> get() = _mRescueInfoSate

    /**
     * 开始救援
     */
    fun startRescue(carId: String) {
        val rescueParams = initRescueParams(carId)
        launchOnUITryCatch({
            _mRescueInfoSate.value = LoadingState(R.string.dialog_loading_grab)
            mMapAPiService.startRescue(rescueParams)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                // Success returns the carId that was passed in rather than anything from the
                // response, so the screen knows which car was started.
                _mRescueInfoSate.value = StartRescueState(carId)
            } else {
                _mRescueInfoSate.value = ErrorState(it.message, it.code)
            }
        }, {
            // ExceptionHandle turns the thrown exception into the error for ErrorState, so thrown
            // failures reach observers the same way as server error codes.
            val error = ExceptionHandle.handleException(it)
            _mRescueInfoSate.value = ErrorState(error)
        }, {
            _mRescueInfoSate.value = LoadedState
        }, true
        )
    }

    /**
     * 获取救援详情
     */
    fun getRescueDetail(taskNo: String) {
        launchOnUITryCatch({
            _mRescueInfoSate.value = LoadingState(R.string.dialog_loading_work_detail)
            mMapAPiService.getRescueMsgDetail(taskNo)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mRescueInfoSate.value = RescueInfoState(result)
            } else {
                _mRescueInfoSate.value = ErrorState(it.message, it.code)
            }
        }, {
            val error = ExceptionHandle.handleException(it)
            _mRescueInfoSate.value = ErrorState(error)
        }, {
            _mRescueInfoSate.value = LoadedState
        }, true
        )
    }

    /**
     * 发送救援信息
     */
    fun sendRescueMsg(taskNo: String, msgContent: String) {
        val initParamsMap = initParamsMap(taskNo, msgContent)
        launchOnUITryCatch({
            _mRescueInfoSate.value = LoadingState(R.string.dialog_loading_send)
            mMapAPiService.sendRescueMsg(initParamsMap)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                val result = it.result
                _mRescueInfoSate.value = SendRescueMsgState(result)
            } else {
                _mRescueInfoSate.value = ErrorState(it.message, it.code)
            }
        }, {
            val error = ExceptionHandle.handleException(it)
            _mRescueInfoSate.value = ErrorState(error)
        }, {
            _mRescueInfoSate.value = LoadedState
        }, true
        )
    }

    /**
     * 初始化开始救援参数
     */
    private fun initRescueParams(carId: String): ArrayMap<String, Any> {
        val params = ArrayMap<String, Any>()
        // For example, startRescue("A1") passes the map {carId=A1} to mMapAPiService.startRescue.
        params["carId"] = carId
        return params
    }

    /**
     * 初始化发送救援信息参数
     */
    private fun initParamsMap(taskNo: String, msgContent: String): ArrayMap<String, Any> {
        val params = ArrayMap<String, Any>()
        // For example, ("T7", "ok") becomes {taskNo=T7, msgContent=ok}.
        params["taskNo"] = taskNo
        params["msgContent"] = msgContent
        return params
    }

    /**
     * There is one success state per call, and observers branch on the subtype; SendRescueMsgState
     * keeps the response result untyped and nullable.
     */
    data class StartRescueState(val carId: String) : State()
    data class RescueInfoState(val rescueInfo: RescueMsgInfo) : State()
    data class SendRescueMsgState(val result: Any?) : State()
}
