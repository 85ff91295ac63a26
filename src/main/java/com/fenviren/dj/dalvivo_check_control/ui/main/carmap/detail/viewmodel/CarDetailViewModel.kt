/*
 * Runs the network requests behind a car detail screen and publishes each outcome as a State on
 * one LiveData. Each public method hands a request lambda to the base class's launchOnUITryCatch.
 * A response whose code equals ErrorStatus.SUCCESS becomes one of the nested State data classes.
 * The car info, grab and limit rule requests frame their work with LoadingState and LoadedState,
 * while the popwork and more-info requests emit only a result. All requests share one LiveData, so
 * an observer sees their states mixed together and must branch on the State subclass.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.model.CarLimitRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarMoreInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.api.mMapAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.GrabCarBean

class CarDetailViewModel : BaseViewModel() {
    /**
     * The only state stream for every request here; it stays mutable inside the class and is
     * exposed read-only through mCarDetailState.
     */
    private val _mCarDetailState = MutableLiveData<State>()//页面状态
    val mCarDetailState: LiveData<State>
        get() = _mCarDetailState

    /**
     * 获取popwork数据
     */
    fun getPopWorkData() {
        launchOnUITryCatch(
                {
                    mCarMapApiService.getWorkCountdown()
                }, {
            // A non-success code here is only logged, so the screen receives no ErrorState for
            // popwork.
            if (it.code == ErrorStatus.SUCCESS) {
                _mCarDetailState.value = PopWorkListState(it.result)
            } else {
                loge("地图popwork获取失败==" + it.message)
            }
        }, {
            // The handler's returned message is discarded, so exceptions from this request never
            // reach the screen either.
            ExceptionHandle.handleException(it)
        }, {

        }, true)
    }

    /**
     * 获取车辆信息
     */
    fun getCarInfo(carId: String?) {
        launchOnUITryCatch(
                {
                    // Setting value directly requires this lambda to run on the main thread, as
                    // LiveData allows setValue only there.
                    _mCarDetailState.value = LoadingState(R.string.dialog_loading_card_detail)
                    mCarMapApiService.getTakingCarInfo(carId, false)
                }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCarDetailState.value = CarInfoState(it.result)
            } else {
                // Server-side failures keep their code in the ErrorState, which lets an observer
                // tell them apart from the exception path below.
                _mCarDetailState.value = ErrorState(it.message, it.code)
            }
        }, {
            // Exceptions carry only the handler's message, with no status code.
            val message = ExceptionHandle.handleException(it)
            _mCarDetailState.value = ErrorState(message)
        }, {
            // Emitted after the success or error branch, so an observer closing a loading dialog
            // on LoadedState may receive it right after a result or an ErrorState.
            _mCarDetailState.value = LoadedState
        }, true)
    }

    /**
     * 抢单
     */
    fun grabCar(carId: String, parkingId: String? = null) {
        launchOnUITryCatch(
                {
                    _mCarDetailState.value = LoadingState(R.string.dialog_loading_grab)
                    mMapAPiService.grabCar(carId, parkingId)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        // The carId is passed along so the observer knows which car the grab
                        // result refers to.
                        _mCarDetailState.value = GrabCarState(carId, it.result)
                    } else {
                        _mCarDetailState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCarDetailState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {
                    _mCarDetailState.value = LoadedState
                },
                true
        )
    }

    /**
     * 请求更多车辆信息
     */
    fun getCarMoreInfo(carId: String) {
        // Runs without any loading indicator, and both failure and exception paths are silently
        // ignored.
        launchOnUITryCatch(
                {
                    mCarMapApiService.getCarMoreInfo(carId)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mCarDetailState.value = CarMoreInfoState(it.result)
                    }
                },
                {
                },
                {
                },
                true
        )
    }

    /**
     * 获取车辆限制规则
     */
    fun getCarLimitRule(carId: String) {
        launchOnUITryCatch(
                {
                    // Uses the generic loading text, not a request-specific string like the other
                    // loading calls.
                    _mCarDetailState.value = LoadingState(R.string.dialog_loading)
                    mCarMapApiService.getCarLimitRule(carId)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mCarDetailState.value = CarLimitRuleState(it.result)
                    } else {
                        _mCarDetailState.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCarDetailState.value = ErrorState(ExceptionHandle.handleException(it))
                },
                {
                    _mCarDetailState.value = LoadedState
                },
                true
        )
    }

    /**
     * The list is non-null, whereas the grab, more-info and limit-rule states accept a null
     * result.
     */
    data class PopWorkListState(val popWorkList: List<PopWorkBean>) : State()

    data class CarInfoState(val takingCarBean: TakingCarBean) : State()

    data class GrabCarState(val carId: String, val grabCarBean: GrabCarBean?) : State()

    data class CarMoreInfoState(val carMoreInfoBean: CarMoreInfoBean?) : State()

    data class CarLimitRuleState(val carLimitRuleBean: CarLimitRuleBean?) : State()
}
