/*
 * Keeps a State for observers, writable only inside this view model.
 */
package com.fenviren.dj.dalvivo_check_control.ui.ble.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State

class BleHolderViewModel : BaseViewModel() {

    private val _mBleHolderSate = MutableLiveData<State>()
    /**
     * The getter returns the private instance typed as LiveData, so callers can observe but cannot
     * set.
     */
    val mBleHolderSate: LiveData<State> get() = _mBleHolderSate

}
