/*
 * Fetches one charging company by code, or the list of charging brands, through mCarMapApiService
 * and reports progress on a single LiveData of State. Each request hands launchOnUITryCatch four
 * lambdas and a true flag: one sets LoadingState and makes the call, one maps the response code to
 * a success state or an ErrorState, one wraps its argument in an ErrorState through
 * ExceptionHandle, and one sets LoadedState. Both requests write the same field, so observers see
 * whichever value was set last.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.capture.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingCompanyBean

class CaptureViewModel : BaseViewModel() {

    /**
     * Only this class writes the state, by assigning value; outside code observes it through
     * mCaptureSate.
     */
    private val _mCaptureSate: MutableLiveData<State> = MutableLiveData()

    val mCaptureSate: LiveData<State>
        get() = _mCaptureSate


    fun getChargingCompany(companyCode: String) {
        launchOnUITryCatch(
                {
                    _mCaptureSate.value =
                            LoadingState(R.string.dialog_loading)

                    mCarMapApiService.getChargingCompany(companyCode)
                },
                { result ->
                    if (result.code == ErrorStatus.SUCCESS) {
                        // Only ErrorStatus.SUCCESS counts as success; the result is passed on as
                        // is and may be null, matching the nullable field.
                        _mCaptureSate.value = ChargingCompanyState(result.result)
                    } else {
                        // Any other code keeps the server's message and code for the observer.
                        _mCaptureSate.value = ErrorState(result.message, result.code)

                    }
                },
                {
                    _mCaptureSate.value =
                            ErrorState(ExceptionHandle.handleException(it))
                }, {
            // LoadedState is used without parentheses, so it is an object and not a new instance.
            _mCaptureSate.value = LoadedState
        }, true)
    }

    /**
     * Success state for getChargingCompany.
     */
    data class ChargingCompanyState(
            var companyBean: ChargingCompanyBean?
    ) : State()

    fun getBrandList() {
        launchOnUITryCatch(
                {
                    _mCaptureSate.value =
                            LoadingState(R.string.dialog_loading)

                    mCarMapApiService.getBrandList()
                },
                { it ->
                    if (it.code == ErrorStatus.SUCCESS) {
                        _mCaptureSate.value = ChargingBrandState(it.result)

                    } else {
                        _mCaptureSate.value = ErrorState(it.message, it.code)
                    }
                },
                {
                    _mCaptureSate.value =
                            ErrorState(ExceptionHandle.handleException(it))
                }, {
            _mCaptureSate.value = LoadedState
        }, true)
    }

    /**
     * Success state for getBrandList; a null list is allowed.
     */
    data class ChargingBrandState(
            val chargingBrandList: List<ChargingBrandBean>?
    ) : State()

}
