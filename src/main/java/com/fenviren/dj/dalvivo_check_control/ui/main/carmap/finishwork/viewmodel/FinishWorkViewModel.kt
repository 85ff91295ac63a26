/*
 * Runs the car-map finish-work requests and reports every outcome through the single LiveData
 * mCarState. The requests are car detail, finishing a work order, sending a car command, parking
 * floor info and off-shelf reasons. Each public method may first build a parameter ArrayMap, then
 * hands launchOnUITryCatch four blocks. The first sets a LoadingState and calls an API service,
 * the second maps a success code to a request-specific State and any other code to ErrorState, the
 * third turns an exception into ErrorState, and the last sets LoadedState. Because all requests
 * share one LiveData, observers tell results apart by State subclass, and a later request
 * overwrites an earlier one's emissions.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarCommandApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarDetailBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean

class FinishWorkViewModel : BaseViewModel() {

    /**
     * Only this class writes the backing field, and mCarState exposes it read-only, so the
     * loading, result or error, and loaded states of every request reach observers as one
     * sequence.
     */
    private val _mCarState = MutableLiveData<State>()
    val mCarState: LiveData<State>
        get() = _mCarState

    /**
     * 获取车辆详情
     * @param carId 车辆carId
     * @param parkingId 所点车辆的parkingId
     */
    fun getCarDetail(carId: String?, parkingId: String){
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_card_detail)
                mCarMapApiService.getCarDetail(carId, parkingId)
            },
            {
                // For a non-success code, the server's message and code are kept in ErrorState so
                // the observer can react to specific codes.
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = CarDetailState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                // Exceptions carry only the message produced by ExceptionHandle, with no server
                // code, unlike the branch above.
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                // LoadedState comes from the last block and follows whichever result or error
                // state was emitted.
                _mCarState.value = LoadedState
            },
            true
        )
    }


    /**
     * 完单
     */
    fun finishWork(carId: String?, toParkingId: String, connectBle: Boolean = false,
                   notInParkingStop: Boolean = false, offLineStop: Boolean = false, operateType: Int?,
                   offShelfReason: String = "", cancelReason: String, carParkingInfo: String = ""){
        // The map is built before launching, so if Gson fails to parse carParkingInfo, the
        // exception reaches the caller instead of going through mCarState, and no LoadingState is
        // set.
        val map = initMap(carId, toParkingId, connectBle, notInParkingStop, offLineStop, operateType,
            offShelfReason, cancelReason, carParkingInfo)
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_finish)
                mCarMapApiService.finishWork(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    // The state carries the carId argument, not data from the response, so the
                    // observer knows which car was finished.
                    _mCarState.value = FinishWorkState(carId)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    /**
     * 发送车辆操作
     * @param command
     * @param carId
     */
    fun sendCarCommand(command: String, carId: String?){
        val map = initCommandMap(command, carId)
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading_command)
                mCarCommandApiService.sendCarCommand(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = CarCommandState(it.result)
                } else if (it.code == 1005) {
                    _mCarState.value = ErrorState(it.message, it.code)
                }else{
                    _mCarState.value = ErrorState(it.message, -1)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it), -1)
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    /**
     * 获取车辆停车楼层信息
     * @param parkingId 所点车辆的parkingId
     */
    fun getParkingFloorInfo(parkingId: String){
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getParkingFloorInfo(parkingId)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = ParkingFloorState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    /**
     * 获取下架原因
     * @param carId
     * @param toParkingId
     */
    fun getCarDownReason(carId: String?, toParkingId: String, connectBle: Boolean = false){
        // The map holds the same four entries that initMap starts with.
        val map = initCarShelfMap(carId, toParkingId, connectBle)
        launchOnUITryCatch(
            {
                _mCarState.value = LoadingState(R.string.dialog_loading)
                mCarMapApiService.getCarDownReason(map)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mCarState.value = CarDownReasonState(it.result)
                } else {
                    _mCarState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mCarState.value = LoadedState
            },
            true
        )
    }

    /**
     * There is one success state per request. CarDetailState requires a non-null bean, while the
     * other payloads may be null.
     */
    data class CarDetailState(val carDetailBean: CarDetailBean): State()
    data class FinishWorkState(val carId: String?): State()
    data class CarCommandState(val result: Any?): State()
    data class ParkingFloorState(val parkingFloorBean: ParkingFloorBean?): State()
    data class CarDownReasonState(val reasons: List<CarShelfInfoBean>?): State()


    /**
     * A null carId is stored as a null value under "carId", not omitted.
     */
    private fun initCommandMap(command: String, carId: String?) = ArrayMap<String, Any?>().apply {
        put("command", command)
        put("carId", carId)
    }

    private fun initMap(carId: String?, toParkingId: String, connectBle: Boolean, notInParkingStop: Boolean, offLineStop: Boolean,
                        operateType: Int?, offShelfReason: String, cancelReason: String, carParkingInfo: String) = ArrayMap<String, Any?>().apply {
        // Widening to Any? lets the single put below store either an empty string or the Int. For
        // example, null gives "" and 3 gives 3.
        val mOperateType: Any? = operateType

        // 停车位置信息为空时使用空的楼层信息
        val carParkingFloor = if (carParkingInfo.isNotEmpty()) {
            // carParkingInfo must be JSON for CarParkingFloorBean. Only its floor, area and
            // parkingNum are read below.
            Gson().fromJson(carParkingInfo, CarParkingFloorBean::class.java)
        }else{
            CarParkingFloorBean()
        }

        put("carId", carId)
        // newCarId is always sent empty.
        put("newCarId", "")
        put("toParkingId", toParkingId)
        // The connectBle argument is sent under the key "blue".
        put("blue", connectBle)

        put("notInParkingStop", notInParkingStop)
        put("offLineStop", offLineStop)

        // "" stands in for a null operateType, so the key is always present with a non-null value.
        put("operateType", if (operateType == null) "" else mOperateType)
        put("offShelfReason", offShelfReason)
        put("cancelReason", cancelReason)

        // The flat dotted keys map floor to parkingFloor, area to parkingZone and parkingNum to
        // parkingNo. With an empty carParkingInfo, these come from a default-constructed
        // CarParkingFloorBean.
        put("carPositionInfo.parkingFloor", carParkingFloor.floor)
        put("carPositionInfo.parkingZone", carParkingFloor.area)
        put("carPositionInfo.parkingNo", carParkingFloor.parkingNum)
    }
    /**
     * Builds the off-shelf reason request from the same carId, empty newCarId, toParkingId and
     * blue entries used for finishing work, without the stop flags, reasons or position.
     */
    private fun initCarShelfMap(carId: String?, toParkingId: String, connectBle: Boolean) = ArrayMap<String, Any?>().apply {
        put("carId", carId)
        put("newCarId", "")
        put("toParkingId", toParkingId)
        put("blue", connectBle)
    }
}
