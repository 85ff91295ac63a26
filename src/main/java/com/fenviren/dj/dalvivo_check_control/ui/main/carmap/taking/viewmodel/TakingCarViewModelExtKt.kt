/*
 * Extension functions on TakingCarViewModel that call mCarMapApiService and turn each reply into a
 * state posted to _mCarState. Every call goes through launchOnUITryCatch with four lambdas: the
 * request, a reply handler that checks the code against ErrorStatus.SUCCESS, a handler that maps
 * thrown failures via ExceptionHandle, and a final handler. The two insurance calls post
 * LoadingState before the request and LoadedState in the final lambda. The SIP calls never post a
 * loading state.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.SipCallRecordBean

/**
 * 获取呼叫唯一id
 */
fun TakingCarViewModel.getSipCallActionId() {
    launchOnUITryCatch(
        {
            mCarMapApiService.getSipCallActionId()
        },
        {
            // Only a SUCCESS code yields the action id. Any other code is passed on as ErrorState
            // with the server's own message and code.
            if (it.code == ErrorStatus.SUCCESS) {
                _mCarState.value = TakingCarViewModel.SipCallActionIdState(it.result)
            } else {
                _mCarState.value = ErrorState(it.message, it.code)
            }
        },
        {
            // Thrown failures, as opposed to server error codes, are turned into an ErrorState by
            // ExceptionHandle.
            _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
        },
        {

        },
        true
    )
}

/**
 * 通话记录上报
 */
fun TakingCarViewModel.uploadSipCallRecord(sipCallRecordBean: SipCallRecordBean) {
    // The record is flattened into a map before launching. All four lambdas are empty, so the
    // upload's outcome never changes _mCarState.
    val sipCallMap = initSipCallRecordMap(sipCallRecordBean)
    launchOnUITryCatch(
        {
            mCarMapApiService.uploadSipCallRecord(sipCallMap)
        },
        {

        },
        {

        },
        {

        },
        true
    )
}

/**
 * 检测车辆保险状态
 */
fun TakingCarViewModel.checkInsuranceStatus(workNo: String) {
    launchOnUITryCatch(
        {
            // Loading is posted inside the request lambda, just before the call, using
            // R.string.dialog_loading as its text.
            _mCarState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.checkInsuranceStatus(workNo)
        },
        {
            if (it.code == ErrorStatus.SUCCESS) {
                _mCarState.value = TakingCarViewModel.CheckInsuranceStatusState(it.result)
            } else {
                _mCarState.value = ErrorState(it.message, it.code)
            }
        },
        {
            _mCarState.value = ErrorState(ExceptionHandle.handleException(it))
        },
        {
            // LoadedState is set here, which the SIP id request does not do.
            _mCarState.value = LoadedState
        },
        true
    )
}

/**
 * 上报车辆保险
 */
fun TakingCarViewModel.reportInsurance(carId: String) {
    launchOnUITryCatch(
        {
            _mCarState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.reportInsurance(carId)
        },
        {
            if (it.code == ErrorStatus.SUCCESS) {
                // it.result is wrapped as-is in ReportInsuranceState.
                _mCarState.value = TakingCarViewModel.ReportInsuranceState(it.result)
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
