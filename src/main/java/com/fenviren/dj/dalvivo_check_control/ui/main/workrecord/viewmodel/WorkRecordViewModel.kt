/*
 * Loads work-record pages of 20 items through mMainAPiService and publishes each outcome as a
 * State on mRecordState. mPageNum is kept between calls: a "refresh" resets it to 1, and any other
 * method moves it forward before the request. A failed non-refresh request moves it back one page.
 * The method string travels in WorkRecordState, so the observer knows whether to replace or
 * append.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.model.WorkRecordBean

class WorkRecordViewModel : BaseViewModel() {

    //  页码
    private var mPageNum = 1

    private val _mRecordState: MutableLiveData<State> = MutableLiveData()
    val mRecordState: LiveData<State>
        get() = _mRecordState

    /**
     *  获取运维记录列表
     */
    fun getWorkRecord(method: String) {
        // Any method string other than "refresh" counts as load-more. Example: refresh gives page
        // 1, then two "more" calls give 3; if the third fails, the count returns to 2.
        if (method == "refresh") {
            mPageNum = 1
        } else {
            mPageNum += 1
        }
        launchOnUITryCatch(
            {
                mMainAPiService.getWorkRecordList(mPageNum, 20)
            }, { response ->
                if (response.code == ErrorStatus.SUCCESS) {
                    val workRecordBean: WorkRecordBean = response.result
                    _mRecordState.value = WorkRecordState(method, workRecordBean)
                } else {
                    // A non-success response steps mPageNum back, so the next "more"
                    // asks for the same page again.
                    if (method != "refresh") mPageNum -= 1
                    _mRecordState.value = ErrorState(response.message, response.code)
                }
            }, { e ->
                if (method != "refresh") mPageNum -= 1
                val errorMsg = ExceptionHandle.handleException(e)
                _mRecordState.value = ErrorState(errorMsg)
            }, {
            }, true
        )
    }

    /**
     * Carries the request's method together with the result, so one LiveData can serve both
     * refresh and load-more.
     */
    data class WorkRecordState(val method: String, val workRecordBean: WorkRecordBean) : State()
}
