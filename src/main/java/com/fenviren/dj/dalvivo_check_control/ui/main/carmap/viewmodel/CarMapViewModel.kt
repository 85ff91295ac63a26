/*
 * Drives the car map screen's network requests and passes each outcome to the UI. Every public
 * action builds its request, runs it through launchOnUITryCatch from BaseViewModel, and sends the
 * answer either into the single mPopWorkState LiveData or onto the app's message bus. Bluetooth
 * lookups put their results on the bus. Their failures also post bleConnecting=false and an
 * ErrorState, so observers of both channels see the same outcome. The open methods with empty
 * bodies do nothing here and can be overridden.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bluetooth.DevBleEncrypt
import com.fenviren.dj.dalvivo_check_control.bluetooth.DevBleInfo
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarCommandApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleEncryptBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean

open class CarMapViewModel : BaseViewModel() {

    /**
     * One state stream is shared by every request in this class: loading, result, error and loaded
     * values all land here. An observer must switch on the State subtype, and each call overwrites
     * whatever state an earlier call left.
     */
    private val _mPopWorkState = MutableLiveData<State>()

    val mPopWorkState: LiveData<State>
        get() = _mPopWorkState

    /**
     * 获取地图popwork列表
     */
    open fun getPopWorkData() {
        // A response with a non-success code is only logged and leaves mPopWorkState unchanged.
        // The exception block discards the text handleException returns, so this call never gives
        // the UI an error state.
        launchOnUITryCatch(
            { mCarMapApiService.getWorkCountdown() },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mPopWorkState.value = PopWorkListState(it.result)
                } else {
                    loge("地图popwork获取失败==" + it.message)
                }
            },
            {
                ExceptionHandle.handleException(it)
            },
            {},
            true
        )
    }

    /**
     * 发送蓝牙连接中状态
     */
    fun sendBleConnectingStatus(status: Boolean? = null) {
        // A null status becomes false. Every call in this class passes no argument, so each one
        // announces that connecting has stopped.
        StringBusState("bleConnecting", status ?: false).sendBusMsg()
    }

    /**
     * 发送车辆指令
     */
    fun sendCarCommand(command: String, carId: String?) {
        val map = initCommandMap(command, carId)
        launchOnUITryCatch(
            {
                // The loading state is posted inside the request block itself. The later block
                // that sets LoadedState is its counterpart.
                _mPopWorkState.value = LoadingState(R.string.dialog_loading_command)
                mCarCommandApiService.sendCarCommand(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mPopWorkState.value = CarCommandState(it.result)
                } else {
                    // Server rejections and exceptions both report code -1 here. Only getBleMac
                    // and getBleStrEncryption pass on the server's own code.
                    _mPopWorkState.value = ErrorState(it.message, -1)
                }
            },
            {
                val s = ExceptionHandle.handleException(it)
                _mPopWorkState.value = ErrorState(s, -1)
            },
            {
                _mPopWorkState.value = LoadedState
            },
            true
        )
    }

    /**
     * 获取车辆蓝牙Mac值
     */
    fun getBleMac(carId: String?) {
        launchOnUITryCatch(
            { mCarCommandApiService.getBleMac(carId) },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    // On success the MAC result goes out on the bus as DevBleInfo, not into
                    // mPopWorkState.
                    DevBleInfo(it.result).sendBusMsg()
                } else {
                    // A failure first clears the connecting flag, then posts an ErrorState
                    // carrying the server's code.
                    sendBleConnectingStatus()
                    _mPopWorkState.value = ErrorState(it.message, it.code)
                }
            },
            {
                sendBleConnectingStatus()
                val s = ExceptionHandle.handleException(it)
                // This path omits the code argument, so ErrorState falls back to whatever default
                // it declares.
                _mPopWorkState.value = ErrorState(s)
            },
            {},
            true
        )
    }

    /**
     * 获取车辆蓝牙加密值
     */
    fun getBleStrEncryption(bleLoc: String?, bleLen: Int?) {
        launchOnUITryCatch(
            { mCarCommandApiService.getBleStrEncryption(bleLoc, bleLen) },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    // This follows the getBleMac pattern: the encrypted value travels on the bus
                    // as DevBleEncrypt, and failures clear bleConnecting and post an ErrorState.
                    DevBleEncrypt(it.result).sendBusMsg()
                } else {
                    sendBleConnectingStatus()
                    _mPopWorkState.value = ErrorState(it.message, it.code)
                }
            },
            {
                sendBleConnectingStatus()
                val s = ExceptionHandle.handleException(it)
                _mPopWorkState.value = ErrorState(s)
            },
            {},
            true
        )
    }

    /**
     * 上报蓝牙连接结果
     */
    fun reportBleResult(
        command: Int,
        status: Int,
        code: Int,
        carId: String?,
        startTime: Long?,
        endTime: Long
    ) {
        // For example, command 1, status 0, code 200, carId "A1", startTime null and endTime 1000
        // give a six-entry map whose startTime maps to null.
        val map = initBleResultMap(command, status, code, carId, startTime, endTime)
        // The report is fire-and-forget: the response is ignored and exceptions only go to
        // handleException, so no state reaches the UI.
        launchOnUITryCatch(
            { mCarCommandApiService.reportBleResult(map) },
            {},
            {
                ExceptionHandle.handleException(it)
            },
            {},
            true
        )
    }

    /**
     * 获取车辆详细信息
     */
    open fun getCarInfo(carId: String?) {

    }

    /**
     * 获取车辆状态
     */
    open fun getCarStatus(carId: String?) {

    }

    /**
     * 获取车辆充电信息
     */
    open fun getChargingStatus(operatorId: String, showLoading: Boolean, carId: String?) {

    }

    /**
     * 获取救援订单详情
     */
    open fun getRescueDetail(taskNo: String) {

    }

    /**
     * 获取接车信息
     */
    open fun getTakingCarInfo(carId: String?) {

    }

    /**
     * 刷新车辆状态
     */
    open fun refreshCarInfo(carId: String?, parkingId: String? = "") {

    }

    /**
     * Builds the two-field request body. A null carId is stored as a null value, not dropped.
     */
    private fun initCommandMap(command: String, carId: String?): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["command"] = command
        map["carId"] = carId
        return map
    }

    /**
     * Packs the Bluetooth result report. Each of the six keys is set once, so the map always holds
     * six entries, and carId and startTime may map to null.
     */
    private fun initBleResultMap(
        command: Int,
        status: Int,
        code: Int,
        carId: String?,
        startTime: Long?,
        endTime: Long
    ): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["status"] = status
        map["code"] = code
        map["command"] = command
        map["carId"] = carId
        map["startTime"] = startTime
        map["endTime"] = endTime
        return map
    }

    /**
     * Wraps the command endpoint's result without typing it.
     */
    data class CarCommandState(val result: Any?) : State()

    /**
     * Carries the pop-work list from the success path of getPopWorkData.
     */
    data class PopWorkListState(val popWorkList: List<PopWorkBean>) : State()

    data class DevBleState(val devBleInfoBean: DevBleInfoBean) : State()

    data class DevBleEncryptState(val devBleEncryptBean: DevBleEncryptBean) : State()
}
