/*
 * Drives a tools screen by building a fixed list of tool entries and loading three kinds of data
 * from the main API service. Each load goes through launchOnUITryCatch, which takes a request
 * block, a success handler, an error handler, a final handler and a flag. The loaders post their
 * loading, result and error states into one shared MutableLiveData, which the UI reads through
 * mToolsState. Two page counters keep the paging position of the two car lists and are changed by
 * the list loaders around each request.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.api.exception.ExceptionHandle
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.BaseViewModel
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.api.mMainAPiService
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.CancelTimesCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderTimeRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.ToolsBean

class ToolsViewModel : BaseViewModel() {
    // 今日无单车辆分页页码
    private var mNoOrderPageNum: Int = 1
    // 频繁取消订单车辆分页页码
    private var mCancelTimesPageNum: Int = 1

    data class NoOrderTimeRuleState(val noOrderTimeRuleBean: NoOrderTimeRuleBean?) : State()
    /**
     * The method that started the request is carried back with the data, so an observer can tell a
     * "refresh" result from one for another page.
     */
    data class NoOrderCarListState(val method: String, val noOrderCarBean: NoOrderCarBean?) : State()
    data class CancelTimesCarListState(val method: String, val cancelTimesCarBean: CancelTimesCarBean?) : State()

    fun refreshToken() {
        /**
         * Only the error handler does anything here: the exception is passed to ExceptionHandle
         * and no state is posted, so the UI never sees the outcome of this call.
         */
        launchOnUITryCatch(
            {mMainAPiService.refreshToken()},
            { },
            { e -> ExceptionHandle.handleException(e) },
            { },
            true
        )
    }

    // 初始化工具列表数据
    fun initToolsData(): MutableList<ToolsBean> {
        // Entries are returned in the order they are added, ten in all.
        val list = mutableListOf<ToolsBean>()

        list.add(ToolsBean(R.drawable.ic_tools_limited_vehicle, R.string.tools_limited_vehicle, "车辆查询"))
        list.add(ToolsBean(R.drawable.ic_tools_cancel_repeatedly, R.string.tools_cancel_repeatedly))
        list.add(ToolsBean(R.drawable.ic_tools_no_order, R.string.tools_no_order))
        // Three entries pass "hide" as a third argument and repeat the icon and title of an
        // earlier entry. Three others pass a label string, and the rest use the two-argument form.
        list.add(ToolsBean(R.drawable.ic_tools_no_order, R.string.tools_no_order, "hide"))
        list.add(ToolsBean(R.drawable.ic_tools_repair, R.string.tools_repair, "维修查询"))
        list.add(ToolsBean(R.drawable.ic_tools_approval, R.string.tools_approval))
        list.add(ToolsBean(R.drawable.ic_tools_approval, R.string.tools_approval, "hide"))
        list.add(ToolsBean(R.drawable.ic_tools_approval, R.string.tools_approval, "hide"))
        list.add(ToolsBean(R.drawable.ic_tools_work_center, R.string.tools_work_center, "工单查询"))
        list.add(ToolsBean(R.drawable.ic_tools_data_table, R.string.tools_data_table))

        return list
    }

    // 获取今日无单车辆相关限制
    fun getNoOrderTimeRule() {
        launchOnUITryCatch(
            {
                // LoadingState is set inside the request block, so it is posted on the same path
                // just before the service call runs.
                _mToolsState.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getNoOrderTimeRule()
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    // The result is taken as nullable, so a response with no result still produces
                    // a state whose bean is null.
                    val data: NoOrderTimeRuleBean? = it.result
                    _mToolsState.value = NoOrderTimeRuleState(data)
                } else {
                    _mToolsState.value = ErrorState(it.message, it.code)
                }
            },
            { e ->
                val error = ExceptionHandle.handleException(e)
                _mToolsState.value = ErrorState(error)
            },
            {
                // The final handler posts LoadedState, which follows the LoadingState set in the
                // request block.
                _mToolsState.value = LoadedState
            },
            true
        )
    }

    // 获取今日无单车辆列表
    fun getNoOrderCarList(method: String, gridId: String, startTime: Int , endTime: Int?) {
        // The page number is changed before the request is built, so a "refresh" always asks for
        // page 1 and any other method asks for the next page; a failed load of more pages steps
        // it back.
        if (method == "refresh") mNoOrderPageNum = 1 else mNoOrderPageNum++
        val map = initNoOrderMap(gridId, startTime, endTime)
        // Unlike the other two loaders, this one posts no LoadingState and has an empty final
        // handler, so no LoadedState follows its result.
        launchOnUITryCatch(
            {mMainAPiService.getNoOrderCarList(map)},
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val data: NoOrderCarBean? = it.result
                    _mToolsState.value = NoOrderCarListState(method, data)
                } else {
                    // This rolls back the earlier increment. For example, if the counter was 1 and
                    // a load-more moved it to 2 but failed, it returns to 1, so the next load-more
                    // asks for page 2 again.
                    if (method != "refresh") mNoOrderPageNum--
                    _mToolsState.value = ErrorState(it.message, it.code)
                }
            },
            { e ->
                if (method != "refresh") mNoOrderPageNum--
                val error = ExceptionHandle.handleException(e)
                _mToolsState.value = ErrorState(error)
            },
            { },
            true
        )
    }

    // 获取频繁取消订单车辆列表
    fun getCancelTimesCarList(method: String, gridId: String) {
        if (method == "refresh") mCancelTimesPageNum = 1 else mCancelTimesPageNum++
        launchOnUITryCatch(
            {
                _mToolsState.value = LoadingState(R.string.dialog_loading)
                // The page size of 20 is the same as the pageSize in initNoOrderMap.
                mMainAPiService.getCancelTimesCarList(gridId, mCancelTimesPageNum, 20) },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    val data: CancelTimesCarBean? = it.result
                    _mToolsState.value = CancelTimesCarListState(method, data)
                } else {
                    if (method != "refresh") mCancelTimesPageNum--
                    _mToolsState.value = ErrorState(it.message, it.code)
                }
            },
            { e ->
                if (method != "refresh") mCancelTimesPageNum--
                val error = ExceptionHandle.handleException(e)
                _mToolsState.value = ErrorState(error)
            },
            {
                _mToolsState.value = LoadedState
            },
            true
        )
    }

    // 初始化今日无单车辆请求参数
    private fun initNoOrderMap(gridId: String, startTime: Int, endTime: Int?): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        // The map reads mNoOrderPageNum when it is built, so getNoOrderCarList must change the
        // counter before calling this.
        map["pageNum"] = mNoOrderPageNum
        map["pageSize"] = 20
        map["gridId"] = gridId
        map["startTime"] = startTime
        // When endTime is null the key is left out of the map instead of being sent as null.
        endTime?.let { map["endTime"] = it }
        return map
    }

    // 暴露出给ui层observer的数据状态
    private val _mToolsState = MutableLiveData<State>()
    /**
     * This exposes the state as read-only LiveData, so the UI can observe it but only this class
     * can set it.
     */
    val mToolsState : LiveData<State>
        get() = _mToolsState
}
