/*
 * Loads the parking entries for vehicle collection and reports each stage of the request through a
 * single LiveData of State. getCollectParkingList first builds the request map. It then starts the
 * request through launchOnUITryCatch, which receives the request block and then the success,
 * exception and final callbacks. The request block sets a loading state before it calls the main
 * API service. Observers then get a CollectParkingState with the result, or an ErrorState, and the
 * last callback sets LoadedState.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.collect.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

class CollectListViewModel : BaseViewModel() {

    /** 收车列表 **/
    private val _mCollectSate = MutableLiveData<State>()

    val mCollectSate: LiveData<State>
        get() = _mCollectSate

    /**
     * Holds the fetched list; observers tell it apart from the loading, loaded and error states by
     * its type.
     */
    data class CollectParkingState(val parkingList: List<MapParkingBean>) : State()

    fun getCollectParkingList(taskTypes: Array<String>? = null) {

        val map = initCollectParkingListMap(taskTypes)

        /**
         * Loading is set inside the request block, so it is shown right before the service call.
         */
        launchOnUITryCatch({
            _mCollectSate.value = LoadingState(R.string.dialog_loading)
            mMainAPiService.getCollectParkingList(map)
        }, { bean ->
            if (bean.code == ErrorStatus.SUCCESS) {
                _mCollectSate.value = CollectParkingState(bean.result)
            } else {
                _mCollectSate.value = ErrorState(bean.message, bean.code)
            }

        }, { e ->
            _mCollectSate.value = ErrorState(ExceptionHandle.handleException(e))
        }, {
            _mCollectSate.value = LoadedState
        }, true)
    }


    /** Task types are only sent when none of them is empty. */
    private fun initCollectParkingListMap(taskTypes: Array<String>?): ArrayMap<String, Any> {
        return ArrayMap<String, Any>().apply {
            // A null array gives null, which is not equal to 0, so no key is sent; an empty array
            // gives 0 and is sent as is; ["A", ""] gives 1 and is left out.
            if (taskTypes?.filter { it.isEmpty() }?.size == 0) {
                put("taskTypes", taskTypes)
            }
        }
    }

}
