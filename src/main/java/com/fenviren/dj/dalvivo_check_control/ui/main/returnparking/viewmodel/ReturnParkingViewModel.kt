/*
 * Exposes the progress and outcome of loading one return parking's details as LiveData.
 * getReturnParkingDetail passes four lambdas to launchOnUITryCatch. The first posts a LoadingState
 * and calls the API. The second maps the response code to a detail state or an ErrorState. The
 * third turns a thrown exception into an ErrorState. The fourth posts LoadedState.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.api.mReturnParkingApiService

class ReturnParkingViewModel : BaseViewModel() {

    /**
     * Only this class writes the state; observers get the read-only view below.
     */
    private val _mReturnParkingState: MutableLiveData<State> = MutableLiveData()
    val mReturnParkingState: LiveData<State>
        get() = _mReturnParkingState

    fun getReturnParkingDetail(parkingId: String) {
        launchOnUITryCatch(
            {
                _mReturnParkingState.value = LoadingState(R.string.dialog_loading)
                mReturnParkingApiService.getReturnParkingDetail(parkingId)
            },
            {
                // A response with a non-success code is not thrown, so it becomes an ErrorState
                // carrying the server's message and code.
                if (it.code == ErrorStatus.SUCCESS) {
                    // The result may be null even on success and is passed on unchanged.
                    val mReturnParkingDetailBean: MapParkingBean? = it.result
                    _mReturnParkingState.value = ReturnParkingDetailState(mReturnParkingDetailBean)
                } else {
                    _mReturnParkingState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mReturnParkingState.value = ErrorState((ExceptionHandle.handleException(it)))
            },
            {
                _mReturnParkingState.value = LoadedState
            },
            true
        )
    }


    /**
     * mapParkingBean is null when a successful response had no result, so observers must check it.
     */
    data class ReturnParkingDetailState(val mapParkingBean: MapParkingBean?) : State()

}
