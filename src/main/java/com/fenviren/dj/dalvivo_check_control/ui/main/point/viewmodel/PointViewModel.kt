/*
 * Backs the points screen by building request maps, calling the main API service through
 * launchOnUITryCatch, and posting every outcome into one shared state stream for the view to
 * observe. Detail requests keep separate page counters for the today and month views. Each counter
 * moves before the call and is stepped back by rollBackPage when a next-page load fails. Total and
 * rule requests post LoadingState inside their request block and LoadedState from their last
 * handler; detail requests post neither. Success is judged by comparing the response code with
 * ErrorStatus.SUCCESS.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.point.viewmodel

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
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.TotalPointBean

class PointViewModel : BaseViewModel() {

    //当前页码
    private var mTodayPageNum = 1
    /**
     * Each view has its own counter, so paging one leaves the other's page position unchanged.
     */
    private var mMonthPageNum = 1

    /**
     * All result kinds share this stream, so observers tell PointState, TotalPointState,
     * PointRuleState, ErrorState and loading states apart by type.
     */
    private val _mPointSate = MutableLiveData<State>()
    val mPointSate: LiveData<State> get() = _mPointSate

    /**
     * 获取全部积分列表
     * @param todayPoint        true:今日积分 false:本月积分
     * @param operateType       操作类型
     * @param method            refresh 刷新，其他值加载下一页
     */
    fun getPointDetail(todayPoint: Boolean = true, operateType: Int? = null, method: String = "refresh") {
        // Any method other than "refresh" counts as a next-page load. For example, a refresh sets
        // the counter to 1 and requests page 1, and two next-page loads then request pages 2 and
        // 3.
        val pageNum: Int = if (todayPoint) {
            if (method == "refresh") mTodayPageNum = 1
            else mTodayPageNum++
            mTodayPageNum
        } else {
            if (method == "refresh") mMonthPageNum = 1
            else mMonthPageNum++
            mMonthPageNum
        }

        // pageNum is captured here so rollBackPage can tell whether the counter has moved since
        // this request.
        val map = initPointMap(todayPoint, operateType, pageNum)

        // A non-success code and a thrown exception both roll the page back before posting
        // ErrorState. Here the server's code is kept, while getTotalPoint posts -1.
        launchOnUITryCatch(
                { mMainAPiService.getPointDetail(map) },
                { if (it.code == ErrorStatus.SUCCESS) _mPointSate.value = PointState(method, it.result) else { rollBackPage(todayPoint, method, pageNum); _mPointSate.value = ErrorState(it.message, it.code) } },
                { rollBackPage(todayPoint, method, pageNum); _mPointSate.value = ErrorState(ExceptionHandle.handleException(it)) },
                { },
                true
        )
    }

    /**
     * 获取积分统计（当月 or 今日）
     * @param todayPoint        true:今日积分 false:当月积分
     */
    fun getTotalPoint(todayPoint: Boolean = true) {

        val map = initTotalPointMap(todayPoint)

        launchOnUITryCatch(
                {
                    // LoadingState is posted inside the request block, just before the service
                    // call.
                    _mPointSate.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.getTotalPoint(map)
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) _mPointSate.value = TotalPointState(it.result)
                    else _mPointSate.value = ErrorState(it.message, -1)
                },
                { _mPointSate.value = ErrorState(ExceptionHandle.handleException(it), -1) },
                { _mPointSate.value = LoadedState },
                true
        )
    }

    /**
     * 获取积分规则
     */
    fun getPointRule() {
        launchOnUITryCatch(
                {
                    _mPointSate.value = LoadingState(R.string.dialog_loading)
                    mMainAPiService.getPointRule()
                },
                {
                    if (it.code == ErrorStatus.SUCCESS) _mPointSate.value = PointRuleState(it.result)
                    else _mPointSate.value = ErrorState(it.message)
                },
                { _mPointSate.value = ErrorState(ExceptionHandle.handleException(it)) },
                { _mPointSate.value = LoadedState },
                true
        )
    }

    /**
     * Steps the page counter back after a failed load-more so the same page is requested again.
     */
    private fun rollBackPage(todayPoint: Boolean, method: String, pageNum: Int) {
        // A refresh already reset the counter to 1, so there is nothing to undo.
        if (method == "refresh") return
        if (todayPoint) {
            // The counter only decrements if it still equals the failed page. For example, with
            // the counter at 3, a failed request for page 3 drops it to 2, so the next load asks
            // for page 3 again.
            if (mTodayPageNum == pageNum) mTodayPageNum--
        } else if (mMonthPageNum == pageNum) mMonthPageNum--
    }

    /**
     * 构建请求参数（统计当月or当日）
     */
    private fun initTotalPointMap(todayPoint: Boolean): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        // The value is true for month totals and false for today's.
        map["month"] = !todayPoint
        return map
    }

    /**
     * 构建请求参数（获取积分明细）
     */
    private fun initPointMap(todayPoint: Boolean, operateType: Int?, pageNum: Int): ArrayMap<String, Any> {
        val map = ArrayMap<String, Any>()
        map["currentPage"] = pageNum
        // The page size is fixed at 20 for both views.
        map["pageSize"] = 20
        // When operateType is null the key is left out entirely, rather than sent as null.
        if (operateType != null) map["operateType"] = operateType
        map["month"] = !todayPoint
        return map
    }

    /**
     * method is carried through so the observer can tell a refresh result from a next-page result.
     */
    data class PointState(
            val method: String,
            val pointInfoBean: PointInfoBean
    ) : State()

    data class TotalPointState(
            val pointBean: TotalPointBean
    ) : State()

    /**
     * The list is nullable because it is passed straight from the response's result.
     */
    data class PointRuleState(
            val pointRuleList: List<PointRuleBean>?
    ) : State()
}
