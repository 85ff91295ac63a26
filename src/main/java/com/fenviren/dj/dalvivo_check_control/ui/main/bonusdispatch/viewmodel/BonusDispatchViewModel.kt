/*
 * Loads the idle parking lots or idle cars for a parking id, and reserves a car. Every step is
 * published as a State on one LiveData. Each public method gives launchOnUITryCatch four lambdas.
 * The first emits LoadingState and calls the service. The second maps the BaseBean to a success
 * state or an ErrorState, depending on whether its code equals ErrorStatus.SUCCESS. The third
 * wraps a Throwable through ExceptionHandle, and the fourth emits LoadedState. All three requests
 * share this one stream, so observers tell the replies apart by State subclass.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.api.mBonusDispatchApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleParkingBean

class BonusDispatchViewModel : BaseViewModel() {

    /**
     * Only this class writes to this field; observers get the read-only view below.
     */
    private val _mBonusDispatchSate = MutableLiveData<State>()
    val mBonusDispatchSate: LiveData<State> get() = _mBonusDispatchSate

    fun getIdleParkingList(parkingId: String) {
        launchOnUITryCatch({
            // Emitted before the service call, so observers can show the loading text while the
            // request is pending.
            _mBonusDispatchSate.value = LoadingState(com.fenviren.dj.dalvivo_check_control.R.string.dialog_loading)
            mBonusDispatchApiService.getIdleParkingList(parkingId)

        }, { bean: BaseBean<List<IdleParkingBean>> ->
            _mBonusDispatchSate.value = if (bean.code == ErrorStatus.SUCCESS) {
                // bean.result is passed through unchanged, so the list may be null.
                IdleParkingListState(bean.result)
            } else ErrorState(bean.message, bean.code)

        }, { e: Throwable ->
            _mBonusDispatchSate.value = ErrorState(ExceptionHandle.handleException(e))

        }, {
            _mBonusDispatchSate.value = LoadedState

        }, true)
    }

    fun getIdleCarList(parkingId: String) {
        launchOnUITryCatch({
            _mBonusDispatchSate.value = LoadingState(com.fenviren.dj.dalvivo_check_control.R.string.dialog_loading)
            mBonusDispatchApiService.getIdleCarList(parkingId)

        }, { bean: BaseBean<List<IdleCarBean>> ->
            _mBonusDispatchSate.value = if (bean.code == ErrorStatus.SUCCESS) {
                IdleCarListState(bean.result)
            } else ErrorState(bean.message, bean.code)

        }, { e: Throwable ->
            _mBonusDispatchSate.value = ErrorState(ExceptionHandle.handleException(e))

        }, {
            _mBonusDispatchSate.value = LoadedState

        }, true)
    }

    fun reserveCar(carId: String, parkingId: String) {
        // The request body is built once, before launching, and then captured by the request
        // lambda.
        val map = initReserveCarMap(carId, parkingId)
        launchOnUITryCatch({
            _mBonusDispatchSate.value = LoadingState(com.fenviren.dj.dalvivo_check_control.R.string.dialog_loading)
            mBonusDispatchApiService.reserveCar(map)

        }, { bean: BaseBean<Any> ->
            _mBonusDispatchSate.value = if (bean.code == ErrorStatus.SUCCESS) {
                // The reply's result is untyped, so carId is carried along to tell observers which
                // car was reserved.
                ReserveCarState(carId, bean.result)
            } else ErrorState(bean.message, bean.code)

        }, { e: Throwable ->
            _mBonusDispatchSate.value = ErrorState(ExceptionHandle.handleException(e))

        }, {
            _mBonusDispatchSate.value = LoadedState

        }, true)
    }


    /**
     * Puts the car id and the destination parking id under the keys the reserve call sends.
     */
    private fun initReserveCarMap(carId: String, parkingId: String): ArrayMap<String, Any> {
        return ArrayMap<String, Any>().also {
            it["carId"] = carId
            it["toParkingId"] = parkingId
        }
    }

    /**
     * These success states share the stream with the base Loading, Loaded and Error states.
     */
    data class IdleParkingListState(val parkingList: List<IdleParkingBean>?) : State()
    data class IdleCarListState(val carList: List<IdleCarBean>?) : State()
    data class ReserveCarState(val carId: String, val result: Any?) : State()
}
