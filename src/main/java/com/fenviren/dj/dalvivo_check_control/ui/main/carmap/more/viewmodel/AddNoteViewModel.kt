/*
 * Saves a car note through the car map API service and reports the outcome through one observable
 * state. addCarNote builds the request map and hands the call to launchOnUITryCatch; each outcome
 * ends in a write to the private mutable state, which observers read through its read-only view.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api.mCarMapApiService

/**
 * 描述　: 添加备注
 */

class AddNoteViewModel : BaseViewModel() {

    private val _mNoteState = MutableLiveData<State>()

    val mNoteState: LiveData<State>
        get() = _mNoteState

    fun addCarNote(carId: String, plateNum: String, notes: String) {
        val params = initParams(carId, plateNum, notes)
        launchOnUITryCatch(
            { mCarMapApiService.saveCarNote(params) },
            { it: BaseBean<Any> ->
                when (it.code) {
                    ErrorStatus.SUCCESS -> {
                        // Only a code equal to ErrorStatus.SUCCESS counts as success; the server
                        // result, possibly null, is passed on.
                        _mNoteState.value = AddNoteState(it.result)
                    }
                    else -> {
                        // Any other code keeps the server's own message and code.
                        _mNoteState.value = ErrorState(it.message, it.code)
                    }
                }
            },
            {
                // Thrown failures are turned into an error state by ExceptionHandle, with no code
                // attached.
                _mNoteState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {},
            true
        )
    }

    private fun initParams(carId: String, plateNum: String, notes: String): ArrayMap<String, Any> {
        val params = ArrayMap<String, Any>()
        params["carId"] = carId
        params["plateNum"] = plateNum
        params["notes"] = notes
        return params
    }

    data class AddNoteState(val result: Any?) : State()

}
