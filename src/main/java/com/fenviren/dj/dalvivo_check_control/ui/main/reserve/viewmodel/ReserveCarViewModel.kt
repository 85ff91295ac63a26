/*
 * Backs a screen that lists cars that can be reserved or swapped in, reserves a car, or returns a
 * car and changes to another. Each public method builds a parameter map, runs its API call through
 * launchOnUITryCatch and publishes the outcome on one shared LiveData. Observers tell the
 * operations apart by the State subclass they receive: a list, reserve or change state,
 * ErrorState, LoadingState or LoadedState. The list call is paged, and the page counter is kept in
 * the view model between calls.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.api.mReserveCarApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean

class ReserveCarViewModel : BaseViewModel() {
    /**
     * Page sent with the list request. It is reset to 1 on refresh and advanced on every other
     * call, so it carries over between calls for as long as the view model lives.
     */
    private var mPageNum: Int = 1

    private val _mReserveCarState: MutableLiveData<State> = MutableLiveData()

    val mReserveCarState: LiveData<State> get() = _mReserveCarState

    /**
     * 获取能被预约（更换）的车辆列表
     */
    fun getReserveCarList(parkingOrderNo: String, method: String = "refresh") {
        // Any method value other than "refresh" counts as loading the next page. For example, a
        // refresh gives 1, and two later calls give 2 and then 3. The counter is updated before
        // the map is built, so the request uses the new page.
        mPageNum = if (method == "refresh") {
            1
        } else {
            ++mPageNum
        }
        val paramsMap = initReserveCarListMap(parkingOrderNo)
        launchOnUITryCatch(
                {
                    mReserveCarApiService.getReserveCarList(paramsMap)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // The method string goes back in the state so the observer can tell a
                        // refreshed first page from an appended one. The state accepts a null
                        // result.
                        _mReserveCarState.value = ReserveCarListState(method, it.result)
                    } else {
                        _mReserveCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    // A thrown exception is turned into an ErrorState through ExceptionHandle, so
                    // it ends up on the same LiveData as other errors.
                    _mReserveCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {},
                true
        )
    }

    /**
     * 预约车辆
     */
    fun reserveCar(carId: String, orderNo: String) {
        val paramsMap = initReserveCarMap(carId, orderNo)
        launchOnUITryCatch(
                {
                    // Loading is posted from inside the request block. It is paired with the
                    // LoadedState set in the last block.
                    _mReserveCarState.value = LoadingState(R.string.dialog_loading)
                    mReserveCarApiService.reserveCar(carId, orderNo)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // On success the state carries only the carId that was passed in, not data
                        // from the response.
                        _mReserveCarState.value = ReserveCarState(carId)
                    } else {
                        _mReserveCarState.value = ErrorState(it.message, -1)
                    }
                },
                {
                    _mReserveCarState.value = ErrorState(ExceptionHandle.handleException(it), -1)
                },
                {
                    _mReserveCarState.value = LoadedState
                },
                true
        )
    }

    /**
     * 还车并更换车辆
     */
    fun changeCar(carId: String?, newCarId: String, toParkingId: String, isBlue: Boolean = false, notInParkingStop: Boolean = false, offLineStop: Boolean = false, operateType: Int?, offShelfReason: String, carParkingInfo: String = "") {
        // The request goes through the car-map API service rather than the reserve one, but the
        // result is still reported on the same LiveData.
        val paramsMap = initMap(carId, newCarId, toParkingId, isBlue, notInParkingStop, offLineStop, operateType, offShelfReason, carParkingInfo)
        launchOnUITryCatch(
                {
                    _mReserveCarState.value = LoadingState(R.string.dialog_loading)
                    mCarMapApiService.finishWorkAndChangeCar(paramsMap)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mReserveCarState.value = ChangeCarState(carId)
                    } else {
                        _mReserveCarState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mReserveCarState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {
                    _mReserveCarState.value = LoadedState
                },
                true
        )
    }

    /**
     * 车辆列表请求参数
     */
    private fun initReserveCarListMap(parkingOrderNo: String): ArrayMap<String, Any> {
        val paramsMap = ArrayMap<String, Any>()
        // Page size is fixed at 20 per request.
        paramsMap.put("currentPage", mPageNum)
        paramsMap.put("size", 20)
        paramsMap.put("parkingOrderNo", parkingOrderNo)
        return paramsMap
    }

    /**
     * 预约车辆请求参数
     */
    private fun initReserveCarMap(carId: String, orderNo: String): ArrayMap<String, Any> {
        val paramMap = ArrayMap<String, Any>()
        paramMap.put("carId", carId)
        paramMap.put("orderNo", orderNo)
        return paramMap
    }

    /**
     * 更换车辆请求参数
     */
    private fun initMap(carId: String?, newCarId: String, toParkingId: String, connectBle: Boolean, notInParkingStop: Boolean, offLineStop: Boolean, operateType: Int?, offShelfReason: String, carParkingInfo: String): ArrayMap<String, Any?> {
        // A null operateType is replaced with an empty string, so the operateType key is always
        // sent with a non-null value.
        var operateType: Any? = operateType
        val carParkingInfoBean: CarParkingFloorBean
        // An empty carParkingInfo falls back to a default CarParkingFloorBean. Otherwise the
        // string is parsed as JSON, and the bean's floor, area and parkingNum fill the three
        // position keys below.
        if (carParkingInfo.isNotEmpty()) {
            carParkingInfoBean = GsonUtils.gsonTo(carParkingInfo, CarParkingFloorBean::class.java)
        } else {
            carParkingInfoBean = CarParkingFloorBean()
        }
        val paramMap = ArrayMap<String, Any?>()
        paramMap.put("carId", carId)
        paramMap["newCarId"] = newCarId
        paramMap["toParkingId"] = toParkingId
        // The isBlue argument of changeCar arrives here as connectBle and is sent under the key
        // "blue".
        paramMap["blue"] = connectBle
        paramMap["notInParkingStop"] = notInParkingStop
        //离线还车
        paramMap["offLineStop"] = offLineStop
        if (operateType == null) {
            operateType = ""
        }
        paramMap["operateType"] = operateType
        paramMap["offShelfReason"] = offShelfReason
        paramMap["carPositionInfo.parkingFloor"] = carParkingInfoBean.floor
        paramMap["carPositionInfo.parkingZone"] = carParkingInfoBean.area
        paramMap["carPositionInfo.parkingNo"] = carParkingInfoBean.parkingNum
        return paramMap
    }

    /**
     * 获取能被预约(更换)的车辆
     */
    data class ReserveCarListState(val method: String, val reserveCarBean: ReserveCarBean?) : State()

    /**
     * 预约车辆
     */
    data class ReserveCarState(val carId: String) : State()

    /**
     * 更换车辆
     */
    data class ChangeCarState(val carId: String?) : State()
}
