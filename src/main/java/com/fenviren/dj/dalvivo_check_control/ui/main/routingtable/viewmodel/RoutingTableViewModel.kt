/*
 * Holds the screen state for a routing table: first a list of grids, then a paged list of routing
 * table entries for one chosen grid. Both requests go through launchOnUITryCatch and report into
 * one shared LiveData. Observers tell the results apart by the State subclass they receive:
 * GridListState, RoutingTableListState, ErrorState, LoadingState or LoadedState. mPageNum carries
 * the paging position between calls to getRoutingTableList.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.model.RoutingTableBean

class RoutingTableViewModel : BaseViewModel() {
    /**
     * One-based page index. getRoutingTableList changes it and initRoutingTableMap reads it into
     * the request.
     */
    private var mPageNum = 1

    /**
     * Both requests write to this single stream, so whichever request writes last decides what
     * observers see.
     */
    private val _mRoutingTableState = MutableLiveData<State>()
    val mRoutingTableState: LiveData<State>
        get() = _mRoutingTableState

    fun getGridList() {
        launchOnUITryCatch(
            {
                // Only the grid request posts LoadingState. The routing table request skips this
                // step.
                _mRoutingTableState.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getGridList()
            },
            { baseBean: BaseBean<MutableList<GridBean>> ->
                if (baseBean.code == ErrorStatus.SUCCESS) {
                    _mRoutingTableState.value = GridListState(baseBean.result)
                } else {
                    // Keeps the server's code, whereas routing table errors always carry -1.
                    _mRoutingTableState.value = ErrorState(baseBean.message, baseBean.code)
                }
            },
            { error ->
                val exception = ExceptionHandle.handleException(error)
                _mRoutingTableState.value = ErrorState(exception)
            },
            {
                _mRoutingTableState.value = LoadedState
            },
            true
        )
    }


    fun getRoutingTableList(method: String, gridId: String) {
        // "refresh" restarts paging, anything else loads the next page
        if (method == "refresh") {
            mPageNum = 1
        } else {
            // The page advances before the request and is rolled back if that request fails, so a
            // failed "more" load retries the same page; only "refresh" resets it.
            mPageNum++
        }

        // Built after mPageNum changes, so the request uses the new page. For example, after page
        // 2 has loaded, a "more" call sends pageNum 3.
        val map = initRoutingTableMap(gridId)
        launchOnUITryCatch(
            { mMainAPiService.getRoutingTableList(map) },
            { baseBean: BaseBean<RoutingTableBean> ->
                if (baseBean.code == ErrorStatus.SUCCESS) {
                    // Passing method along lets the observer decide whether the result replaces
                    // the current list or extends it.
                    _mRoutingTableState.value = RoutingTableListState(method, baseBean.result)
                } else {
                    // Undoes the increment. If a request for page 3 fails, mPageNum goes back to
                    // 2, and the next "more" call asks for page 3 again.
                    if (method != "refresh") mPageNum--
                    _mRoutingTableState.value = ErrorState(baseBean.message, -1)
                }
            },
            { error ->
                val exception = ExceptionHandle.handleException(error)
                // Applies the same rollback when the call throws instead of returning an error
                // code.
                if (method != "refresh") mPageNum--
                _mRoutingTableState.value = ErrorState(exception, -1)
            },
            {
                _mRoutingTableState.value = LoadedState
            },
            true
        )
    }

    private fun initRoutingTableMap(gridId: String): ArrayMap<String, Any>{
        return  ArrayMap<String, Any>().apply {
            put("pageNum", mPageNum)
            put("secondGridId", gridId)
        }
    }

    /**
     * The entry list is nullable because it comes straight from baseBean.result.
     */
    data class RoutingTableListState(val method: String, val routingTableBean: RoutingTableBean?): State()

    data class GridListState(val gridList: MutableList<GridBean>?): State()
}
