/*
 * Backs a reward-dispatch parking screen by running three server requests: create a reward
 * dispatch for a car, load a parking lot's map entries, and load one lot's details. Each request
 * publishes its progress and outcome on one shared State LiveData. Observers tell the outcomes
 * apart by the State subclass they receive. Server replies whose code is not SUCCESS become
 * ErrorState with the server's message and code. Thrown exceptions become ErrorState with only a
 * handled message.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api.mBonusDispatchApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo

/**
 * 车辆 reward(悬赏) ， 电子地图
 */
class RewardParkingViewModel : BaseViewModel() {

    /**
     * All three requests write to this one LiveData. If calls overlap, their Loading, result and
     * Loaded states interleave on it, so observers must rely on the subclass type, not on arrival
     * order.
     */
    private val _mRewardParkingState = MutableLiveData<State>()
    /**
     * Only a read-only view is exposed, so only this class can post states.
     */
    val mRewardParkingState: LiveData<State>
        get() = _mRewardParkingState

    // 创建悬赏派单
    fun createBonusDispatch(carId: String, parkingId: String) {
        // The request body is built before the coroutine block runs, once per call.
        val map = initBonusDispatchMap(carId, parkingId)
        // Each request sets LoadingState first and finallyBlock sets LoadedState last, so a
        // result or error state is followed by LoadedState on the same LiveData.
        launchOnUITryCatch({
            _mRewardParkingState.value =
                LoadingState(R.string.dialog_loading)

            mBonusDispatchApiService.createBonusDispatch(map)

        }, { bean: BaseBean<Any> ->
            if (bean.code == ErrorStatus.SUCCESS) {
                // The result stays untyped and may be null. Observers get whatever the server
                // returned without any checking here.
                val result: Any? = bean.result
                _mRewardParkingState.value =
                    CreateBonusDispatchState(result)
            } else {
                // Both the server message and its code go into ErrorState, so the UI can react to
                // specific codes.
                val message: String = bean.message
                val errorCode: Int = bean.code
                _mRewardParkingState.value =
                    ErrorState(message, errorCode)
            }
        }, { e: Throwable ->
            val throwable: String = ExceptionHandle.handleException(e)
            // Exceptions carry only a message string from ExceptionHandle and no error code,
            // unlike the server-side failure above.
            _mRewardParkingState.value =
                ErrorState(throwable)
        }, {
            _mRewardParkingState.value = LoadedState
        }, true)

    }

    //加载停车场的电子地图
    fun getRewardParkingMap(parkingId: String) {

        launchOnUITryCatch({
            // The map load shows the generic loading text, while the detail request below uses its
            // own string.
            _mRewardParkingState.value =
                LoadingState(R.string.dialog_loading)

            mBonusDispatchApiService.getRewardParkingMap(parkingId)

        }, { bean: BaseBean<List<MapParkingBean>> ->
            if (bean.code == ErrorStatus.SUCCESS) {
                // A null list is passed through as is, because RewardParkingMapState accepts null.
                val parkingList: List<MapParkingBean>? = bean.result
                _mRewardParkingState.value =
                    RewardParkingMapState(parkingList)
            } else {
                val message: String = bean.message
                val errorCode: Int = bean.code
                _mRewardParkingState.value =
                    ErrorState(message, errorCode)
            }
        }, { e: Throwable ->
            val throwable: String = ExceptionHandle.handleException(e)
            _mRewardParkingState.value =
                ErrorState(throwable)
        }, {
            _mRewardParkingState.value = LoadedState
        }, true)

    }


    //获取停车场的详情
    fun getParkingDetail(parkingId: String) {

        launchOnUITryCatch({
            // The dialog text is specific to the parking-detail request.
            _mRewardParkingState.value =
                LoadingState(R.string.dialog_loading_parking_detail)

            mMapAPiService.getParkingDetail(parkingId)

        }, { bean: BaseBean<ParkingInfo> ->
            if (bean.code == ErrorStatus.SUCCESS) {
                val parkingInfo: ParkingInfo? = bean.result
                // The result is asserted non-null here because ParkingInfoState declares a
                // non-null ParkingInfo.
                _mRewardParkingState.value =
                    ParkingInfoState(parkingInfo!!)
            } else {
                val message: String = bean.message
                val errorCode: Int = bean.code
                _mRewardParkingState.value =
                    ErrorState(message, errorCode)
            }
        }, { e: Throwable ->
            val throwable: String = ExceptionHandle.handleException(e)
            _mRewardParkingState.value =
                ErrorState(throwable)
        }, {
            _mRewardParkingState.value = LoadedState
        }, true)
    }


    // 创建悬赏 的 map
    private fun initBonusDispatchMap(
        carId: String,
        parkingId: String
    ): ArrayMap<String, Any> {

        // For example, carId "C1" and parkingId "P9" give the body {carId=C1, toParkingId=P9}. The
        // parking id is sent under the key toParkingId.
        val params = ArrayMap<String, Any>()
        params["carId"] = carId     // 车辆 id
        params["toParkingId"] = parkingId    // 要调度到的停车场 id

        return params
    }

    /**
     * Emitted when the parking map request succeeds; the list may be null.
     */
    data class RewardParkingMapState(val parkingList: List<MapParkingBean>?) : State()


    /**
     * Emitted when the dispatch is created; it wraps the raw result.
     */
    data class CreateBonusDispatchState(val result: Any?) : State()


    /**
     * Emitted when the detail request succeeds, always holding non-null info.
     */
    data class ParkingInfoState(val parkingInfo: ParkingInfo) : State()
}
