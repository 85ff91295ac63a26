/*
 * Fetches the employees a task can be handed to, and hands a task to one of them, publishing every
 * step through one State LiveData. Both calls set LoadingState and make the request. The result is
 * a success state or an ErrorState carrying the server's code, or an ErrorState built from a
 * caught exception, and LoadedState is set last. Since both calls share _mTransferState, observers
 * must tell results apart by state type.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.model.TransferUserBean

class TransferViewModel : BaseViewModel() {
    /**
     * Only this class writes it, while observers get the read-only mTransferState.
     */
    private val _mTransferState = MutableLiveData<State>()
    val mTransferState: LiveData<State>
        get() = _mTransferState

    /**
     * 获得转任务员工列表
     */
    fun getTransferUserList(userName: String? = "") {
        launchOnUITryCatch({
            // Set inside the request block, so the loading state is posted before the network call
            // starts.
            _mTransferState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.getTransferUserList(userName)
        }, {
            // Any code other than ErrorStatus.SUCCESS is reported with the server's own message
            // and code.
            if (it.code == ErrorStatus.SUCCESS) {
                _mTransferState.value = TransferUserState(it.result)
            } else {
                _mTransferState.value = ErrorState(it.message, it.code)
            }
        }, {
            // A thrown exception is mapped by ExceptionHandle into an ErrorState instead of
            // reaching the caller.
            _mTransferState.value = ExceptionHandle.handleException(it).run { ErrorState(this) }
        }, { _mTransferState.value = LoadedState }, true)
    }

    /**
     * 转任务
     */
    fun transferToOther(carId: String?, taskNo: String, userId: String) {
        // The map is built before launching, so the request block only reads the finished map.
        val map = initMap(carId, taskNo, userId)
        launchOnUITryCatch({
            _mTransferState.value = LoadingState(R.string.dialog_loading)
            mCarMapApiService.transferToOther(map)
        }, {
            if (it.code == ErrorStatus.SUCCESS) {
                _mTransferState.value = TransferToOtherState(it.result)
            } else {
                _mTransferState.value = ErrorState(it.message, it.code)
            }
        }, {
            _mTransferState.value = ExceptionHandle.handleException(it).run { ErrorState(this) }
        }, { _mTransferState.value = LoadedState }, true)
    }

    private fun initMap(carId: String?, taskNo: String, userId: String): ArrayMap<String, String> {
        val map = ArrayMap<String, String>()
        // carId is nullable, so a null carId is stored as a null value under this key.
        map.put("carId", carId)
        map.put("taskNo", taskNo)
        map.put("userId", userId)
        return map
    }

    /**
     * Success result of getTransferUserList, and the list itself may be null.
     */
    data class TransferUserState(val transferUserList: MutableList<TransferUserBean>?) : State()
    /**
     * Success result of transferToOther, with the payload kept untyped.
     */
    data class TransferToOtherState(val result: Any?) : State()
}
