/*
 * Wraps the server calls of the car-change flow and reports each one through a single LiveData of
 * State values. The calls cover listing cars to switch to, finishing work with a car change,
 * sending a car command, and fetching parking-floor info and take-down reasons. Each public method
 * builds its parameters, then passes launchOnUITryCatch four blocks: one posts a LoadingState and
 * calls the API, one maps the response code to a result state or ErrorState, one turns an
 * exception into ErrorState, and one posts LoadedState. All methods share _mCarState, so observers
 * tell calls apart only by the State subclass.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarCommandApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.model.ChangeCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean

/**
 * 换车相关
 *
 */
class ChangeCarViewModel : BaseViewModel() {


    /**
     * Read-only view handed to observers; every write goes through _mCarState.
     */
    val mCarState: LiveData<State>
        get() = _mCarState
    /**
     * Internal rather than private, so other code in the module can also post here; values are
     * assigned via value, which LiveData only accepts on the main thread.
     */
    internal val _mCarState = MutableLiveData<State>()

    /**
     * 当前页码
     */
    internal var mPageNum = 1

    /**
     * 换车列表车辆
     */
    fun getChangeCarList(carId: String?, parkingId: String) {
        launchOnUITryCatch(
                {
                    // The loading state carries a string resource id for the progress text, which
                    // the final block's LoadedState clears.
                    _mCarState.value = LoadingState(R.string.dialog_loading_parking_detail)
                    mCarMapApiService.getChangeCarList(carId, parkingId)
                },
                {
                    // Only ErrorStatus.SUCCESS counts as success; any other code is forwarded with
                    // the server's own message and code.
                    if (it.code == ErrorStatus.SUCCESS) {
                        // result is asserted non-null, so ChangeCarState always holds a
                        // ChangeCarBean.
                        _mCarState.value = ChangeCarState(it.result!!)
                    } else {
                        _mCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    // A thrown exception becomes a message through ExceptionHandle, and no code is
                    // passed to ErrorState.
                    _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {// 最后隐藏进度条
                    _mCarState.value = LoadedState
                },
                true)
    }

    /**
     * isBlue, the two stop flags and carParkingInfo have defaults, while operateType and
     * offShelfReason must always be passed, even if operateType is null.
     */
    fun finishWork(
            carId: String?,
            newCarId: String,
            toParkingId: String,
            isBlue: Boolean = false,
            notInParkingStop: Boolean=false,
            offLineStop:Boolean=false,
            operateType: Int?,
            offShelfReason: String,
            carParkingInfo: String = ""
    ) {
        // The map is built before launchOnUITryCatch starts, so parsing carParkingInfo happens
        // outside the blocks that handle errors.
        val map = initMap(carId, newCarId, toParkingId, isBlue,
                notInParkingStop,offLineStop,
                operateType, offShelfReason, carParkingInfo)
        launchOnUITryCatch(
                {
                    _mCarState.value = LoadingState(R.string.dialog_loading_finish)
                    mCarMapApiService.finishWorkAndChangeCar(map)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // Success reports the carId the caller passed in, not newCarId or anything
                        // from the response.
                        _mCarState.value = FinishWorkState(carId)
                    } else {
                        _mCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {// 最后隐藏进度条
                    _mCarState.value = LoadedState
                },
                true)
    }

    /**
     * 操作车辆，根据不同的操作发送码到接口
     */

    fun sendCarCommand(command: String, carId: String?){
        // The request has just two keys, command and carId, and a null carId is stored as null.
        val map = initCommandMap(command, carId)
        launchOnUITryCatch(
                {
                    _mCarState.value = LoadingState(R.string.dialog_loading_command)
                    mCarCommandApiService.sendCarCommand(map)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mCarState.value = CarCommandState(it.result)
                    } else {
                        // 只有 1005 保留原错误码，其余错误统一按 -1 处理
                        if (it.code==1005){
                            _mCarState.value = ErrorState(it.message,it.code)
                        }else{
                            _mCarState.value = ErrorState(it.message, -1)
                        }
                    }
                },
                {
                    // Exceptions here also use -1, so every error from this call carries either
                    // 1005 or -1.
                    _mCarState.value = ErrorState(ExceptionHandle.handleException(it), -1)
                },
                {// 最后隐藏进度条
                    _mCarState.value = LoadedState
                },
                true)
    }

    /**
     * 获取多层停车场楼层面积和区域
     */

    fun getParkingFloorInfo(parkingId: String){
        launchOnUITryCatch(
                {
                    _mCarState.value = LoadingState(R.string.dialog_loading)
                    mCarMapApiService.getParkingFloorInfo(parkingId)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // result may be null, and ParkingFloorState takes a nullable
                        // ParkingFloorBean.
                        _mCarState.value = ParkingFloorState(it.result)
                    } else {
                        _mCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {// 最后隐藏进度条
                    _mCarState.value = LoadedState
                },
                true)
    }

    fun getCarDownReason(carId: String?, newCarId: String, toParkingId: String,isBlue: Boolean=false){
        // Sends the same first four keys as initMap, without the stop flags, operate type, reason
        // or position fields.
        val map = initCarShelfMap(carId, newCarId, toParkingId, isBlue)
        launchOnUITryCatch(
                {
                    _mCarState.value = LoadingState(R.string.dialog_loading)
                    mCarMapApiService.getCarDownReason(map)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // The reason list may be null and is passed on unchanged.
                        _mCarState.value = CarDownReasonState(it.result)
                    } else {
                        _mCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {// 最后隐藏进度条
                    _mCarState.value = LoadedState
                },
                true)
    }

    /**
     * Values are typed Any? so that a null carId can be stored.
     */
    private fun initCommandMap(command: String, carId: String?): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["command"] = command
        map["carId"] = carId
        return map
    }

    private fun initMap(
            carId: String?,
            newCarId: String?,
            toParkingId: String?,
            connectBle: Boolean,
            notInParkingStop: Boolean,
            offLineStop:Boolean,
            operateType: Int?,
            offShelfReason: String,
            carParkingInfo: String
    ): ArrayMap<String, Any?> {
        // A non-empty carParkingInfo is parsed as JSON into CarParkingFloorBean; an empty one
        // yields a default bean, so the three position keys below are still filled.
        val carParkingFloorBean= if (carParkingInfo.isNotEmpty()){
            // GsonUtils.run only scopes the block; the parse itself is done by a new Gson
            // instance's fromJson.
            GsonUtils.run { Gson().fromJson(carParkingInfo, CarParkingFloorBean::class.java) }
        }else{
            CarParkingFloorBean()
        }
        val map = ArrayMap<String, Any?>()

        map["carId"] = carId
        map["newCarId"] = newCarId
        map["toParkingId"] = toParkingId
        // The isBlue argument is sent under the key blue.
        map["blue"] = connectBle
        map["notInParkingStop"]=notInParkingStop
        map["offLineStop"]=offLineStop
        // A null operateType is sent as an empty string, so null gives "" while 2 stays the Int 2.
        map["operateType"] = if (operateType == null) "" else operateType
        map["offShelfReason"] = offShelfReason
        // The dotted keys flatten the bean into carPositionInfo fields: floor goes to
        // parkingFloor, area to parkingZone and parkingNum to parkingNo.
        map["carPositionInfo.parkingFloor"]= carParkingFloorBean.floor
        map["carPositionInfo.parkingZone"]= carParkingFloorBean.area
        map["carPositionInfo.parkingNo"]= carParkingFloorBean.parkingNum
        return map
    }

    private fun initCarShelfMap(
            carId: String?, newCarId: String?, toParkingId: String?,
            connectBle: Boolean): ArrayMap<String, Any?> {
        val map = ArrayMap<String, Any?>()
        map["carId"] = carId
        map["newCarId"] = newCarId
        map["toParkingId"] = toParkingId
        map["blue"] = connectBle
        return map
    }

    ////////////////////////////////////////////////////////////

    data class ReserveCarState(val carId: String) : State()
    /**
     * Each subclass is one possible value of mCarState; the observer branches on the type and
     * reads its payload, such as a result bean or a carId.
     */
    data class ReserveCarListState(val method: String, val reserveCarBean: ReserveCarBean?) : State()
    data class ChangeCarState(val changeCarBean: ChangeCarBean) : State()
    data class FinishWorkState(val carId: String?) : State()
    data class CarCommandState(val result: Any?) : State()
    data class CarDownReasonState(val reasons: List<CarShelfInfoBean>?) : State()
    data class ParkingFloorState(val parkingFloorBean: ParkingFloorBean?):State()
    /**
     * result is typed Any?, so an observer must cast it before use.
     */
    data class CancelReserveWorkState(val result: Any?) : State()
}
