/*
 * Fetches the finish-detail list for today or for the current month and publishes each step as a
 * State on one LiveData. Each method hands launchOnUITryCatch blocks that post LoadingState and
 * call the service, map the response to FinishDetailState or ErrorState, map a thrown error to
 * ErrorState, and post LoadedState. Both methods write the same LiveData, so an observer cannot
 * tell which request a state came from.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.model.FinishDetailBean

class FinishDetailViewModel : BaseViewModel() {
    /**
     * Only this class writes the state; observers get the read-only mInfoSate view below.
     */
    private val _mInfoSate: MutableLiveData<State> = MutableLiveData()
    val mInfoSate: LiveData<State>
        get() = _mInfoSate

    /**
     *今日销单
     */
    fun getTodayFinishDetail() {
        launchOnUITryCatch(
            {
                _mInfoSate.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getTodayFinishDetail()
            }, {
                // A success code with a null result makes the !! throw instead of posting a state.
                if (it.code == ErrorStatus.SUCCESS) {
                    _mInfoSate.value = FinishDetailState(it.result!!)
                } else {
                    _mInfoSate.value = ErrorState(it.message, it.code)
                }
            }, {
                _mInfoSate.value = ErrorState(ExceptionHandle.handleException(it))
            }, {
                _mInfoSate.value = LoadedState
            }, true
        )
    }


    /**
     *本月销单
     */
    fun getMonthFinishDetail() {
        // Same flow as the today request, differing only in the service call.
        launchOnUITryCatch(
            {
                _mInfoSate.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getMonthFinishDetail()
            }, {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mInfoSate.value = FinishDetailState(it.result!!)
                } else {
                    _mInfoSate.value = ErrorState(it.message, it.code)
                }
            }, {
                _mInfoSate.value = ErrorState(ExceptionHandle.handleException(it))
            }, {
                _mInfoSate.value = LoadedState
            }, true
        )
    }

    /**
     * Carries the list on success; observers tell it apart from the other states by its type.
     */
    data class FinishDetailState(val list: List<FinishDetailBean>) : State()
}
