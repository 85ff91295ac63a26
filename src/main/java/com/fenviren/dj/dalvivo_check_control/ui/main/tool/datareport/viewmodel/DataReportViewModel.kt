/*
 * Drives the data-report screen by fetching work types and report data through mMainAPiService and
 * publishing each step as a State on one LiveData. Both fetches write loading, result-or-error and
 * loaded states to this same stream, so an observer tells their results apart by State subtype. A
 * response whose code is not success becomes an ErrorState carrying its message and code, while
 * the failure handed to the third block becomes an ErrorState built by ExceptionHandle.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportDataBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportWorkTypeBean

//数据上报
class DataReportViewModel : BaseViewModel() {

    /**
     * Only this view model writes the mutable stream; the screen reads it through
     * mDataReportState.
     */
    private val _mDataReportState = MutableLiveData<State>()
    val mDataReportState: LiveData<State> get() = _mDataReportState

    //数据状态
    data class WorkTypeListState(val workTypeList: MutableList<DataReportWorkTypeBean>?) : State()
    /**
     * Both result states may hold null, since they wrap the response's nullable result as given.
     */
    data class DataReportDataState(val dataReportBean: DataReportDataBean?) : State()


    /**
     * 获取工作类型列表
     */
    fun getWorkTypeList() {
        launchOnUITryCatch(
            {
                _mDataReportState.value = LoadingState(R.string.dialog_loading)
                mMainAPiService.getWorkTypeList()
            },
            {
                // Only ErrorStatus.SUCCESS counts as success; any other code yields an ErrorState
                // even if a result is present.
                if (it.code == ErrorStatus.SUCCESS) {
                    _mDataReportState.value = WorkTypeListState(it.result)
                } else {
                    _mDataReportState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mDataReportState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                // Because both fetches share the stream, an overlapping call can overwrite this
                // value.
                _mDataReportState.value = LoadedState
            },
            true
        )

    }

    /**
     * 获取数据上报的数据
     */
    fun getDataReportData(taskType:String,startTime:String,endTime:String){
        launchOnUITryCatch(
            {
                _mDataReportState.value = LoadingState(R.string.dialog_loading)
                // The three strings go to the service as given, with no checks here.
                mMainAPiService.getDataReportData(taskType,startTime,endTime)
            },
            {
                if (it.code == ErrorStatus.SUCCESS) {
                    _mDataReportState.value = DataReportDataState(it.result)
                } else {
                    _mDataReportState.value = ErrorState(it.message, it.code)
                }
            },
            {
                _mDataReportState.value = ErrorState(ExceptionHandle.handleException(it))
            },
            {
                _mDataReportState.value = LoadedState
            },
            true
        )
    }
}
