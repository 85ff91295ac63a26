/*
 * Shows work-order totals for a date range and work type, with finished and unfinished counts as
 * percentage bars. loadData asks the view model for the type list and the report, and startObserve
 * routes the one state stream to the loading, error, type-list and report handlers. The date
 * dialog callback and the type-item click each update the shared fields mStartDate, mEndDate and
 * mTaskType, then request the report again. An empty end date means month mode: the range becomes
 * that month's first and last day.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.DataReportWorkTypeAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.formatTimeDouble4
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportDataBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportWorkTypeBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.viewmodel.DataReportViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.DateDialog
import kotlinx.android.synthetic.main.activity_data_report.*

class DataReportActivity : BaseMVVMActivity<DataReportViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_data_report

    // Stays null until initTimeData or the dialog sets it, and getDataReportData sends nothing
    // while this or mEndDate is null.
    private var mStartDate: String? = null
    // An empty string here means the start date alone picks a whole month.
    private var mEndDate: String? = null

    // The type code sent with each report request. It starts empty and goes back to empty when a
    // click deselects the tapped item.
    private var mTaskType: String = ""

    /**
     * 工单类型适配器
     */
    private val mWorkTypeAdapter by lazy(LazyThreadSafetyMode.NONE) { DataReportWorkTypeAdapter(this, null) }

    /**
     * 时间选择弹框
     */
    private val mDateDialog: DateDialog by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy body runs on first access, after construction has already set
        // mDateDialogCallback, so the callback passed here is not null.
        DateDialog(this@DataReportActivity, mDateDialogCallback)
    }

    private val mDateDialogCallback: (String, String) -> Unit = { startDate, endDate ->
        loge("选择的日期==$startDate//$endDate")
        mStartDate = startDate
        mEndDate = endDate
        val showTime =
                if (endDate.isEmpty()) {
                    // Only the label shows the expanded month bounds. mStartDate keeps the raw
                    // value and mEndDate stays empty, so getDataReportData expands the month again
                    // when it builds the request.
                    val pair = TimeUtils.getMonthStartEndTime(startDate)
                    "${pair.first} - ${pair.second}"
                } else {
                    "$startDate - $endDate"
                }
        tv_time_choose.text = showTime
        getDataReportData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading mDateDialog here builds the lazy dialog even if it was never opened.
        mDateDialog.dismissDialog()
    }

    override fun providerVMClass(): Class<DataReportViewModel> = DataReportViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "数据报表"
        tv_transfer.visibility = View.GONE

        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        initTimeData()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        mWorkTypeAdapter.setOnItemClickListener { adapter, view, position ->
            //处理真实的点击事件
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }

            val list = adapter.data as List<DataReportWorkTypeBean>
            // Every flag is cleared first, so at most one item ends up selected.
            list.forEach { it.isSelected = false }
            list[position].apply {
                // The new state is the inverse of the clicked view's selected flag. Tapping a
                // selected item therefore leaves nothing selected and resets mTaskType to empty.
                isSelected = !view.isSelected
                mTaskType =
                        if (isSelected) code else ""
            }
            // A full refresh is needed because any item's flag may have changed, not just the
            // tapped one.
            adapter.notifyDataSetChanged()

            //刷新数据
            getDataReportData()
        }

        tv_time_choose.clickWithTrigger {
            //显示时间选择弹框
            mDateDialog.show()
            // Passes the current range to the dialog after show; in month mode mEndDate is empty.
            mDateDialog.setSelectedDate(mStartDate, mEndDate)
        }
    }

    override fun loadData() {
        getWorkTypeList()
        getDataReportData()
    }

    override fun startObserve() {
        super.startObserve()
        // One LiveData carries the states for both requests, so the loading and loaded states are
        // shared by the type list and the report.
        mViewModel?.mDataReportState?.observe(this, Observer { state ->
            when (state) {
                is LoadingState -> {
                    showLoading(getString(state.resId))
                }

                is LoadedState -> {
                    dismissLoading()
                }

                is ErrorState -> {
                    //加载失败
                    toast(state.errorMsg)
                }

                is DataReportViewModel.WorkTypeListState -> {
                    //工单类型
                    handleWorkTypeListData(state.workTypeList)
                }

                is DataReportViewModel.DataReportDataState -> {
                    handleDataReportData(state.dataReportBean)
                }
            }
        })
    }


    //初始化时间
    private fun initTimeData() {
        // The default range runs from TimeUtils' last-week date to today's date in the same form.
        mStartDate = TimeUtils.getLastWeekTime()
        mEndDate = TimeUtils.getYMDTime(System.currentTimeMillis())
        val showTime = "$mStartDate-$mEndDate"
        tv_time_choose.text = showTime
    }


    //初始化工单type
    private fun initRecyclerView() {
        recycler_view_type.layoutManager = GridLayoutManager(this@DataReportActivity, 4)
        recycler_view_type.adapter = mWorkTypeAdapter
    }


    //请求工单type列表
    private fun getWorkTypeList() {
        mViewModel?.getWorkTypeList()
    }

    //请求报告信息
    private fun getDataReportData() {
        val startTime = mStartDate ?: return
        val endData = mEndDate ?: return

        // For example, a start in some month with an empty end is sent as that month's first and
        // last day, as given by getMonthStartEndTime.
        if (endData.isEmpty()) {
            val pair = TimeUtils.getMonthStartEndTime(startTime)
            val startMonth = pair.first
            val endMonth = pair.second
            mViewModel?.getDataReportData(mTaskType, startMonth, endMonth)
        } else {
            mViewModel?.getDataReportData(mTaskType, startTime, endData)
        }
    }

    //处理工单类型
    private fun handleWorkTypeListData(workTypeList: MutableList<DataReportWorkTypeBean>?) {
        // Puts a preselected "全部工单" entry at the head of the list. If the list is null, the
        // adapter gets an empty list with no such entry.
        val bean = DataReportWorkTypeBean("", "全部工单", true)
        workTypeList?.add(0, bean)
        mWorkTypeAdapter.replaceData(workTypeList ?: ArrayList<DataReportWorkTypeBean>())
    }

    //展示数据信息
    private fun handleDataReportData(dataReportBean: DataReportDataBean?) {
        progress_finished.max = 100
        progress_unfinished.max = 100
        // A null report is shown as zero totals.
        val dataBean = dataReportBean ?: DataReportDataBean(total = 0, finished = 0)
        tv_work_total_num.text = "共${dataBean.total}单"
        tv_work_finished_num.text = "已完成/${dataBean.finished}单"
        // Total 0 and finished 0 gives 0; total 0 with some finished gives 100; finished above
        // total gives 100. Otherwise, for example, 3 of 8 gives 37.5, which goes through
        // formatTimeDouble4.
        progress_finished.progress =
                if (dataBean.total == 0) {
                    if (dataBean.finished == 0) {
                        dataBean.total
                    } else {
                        100
                    }
                } else {
                    if (dataBean.finished > dataBean.total) {
                        100
                    } else {
                        (dataBean.finished * 100.0 / dataBean.total).formatTimeDouble4()
                    }
                }

        // Clamped at zero: total 5 and finished 7 gives 0, not -2.
        val unfinishedNums = if (dataBean.total - dataBean.finished >= 0) {
            dataBean.total - dataBean.finished
        } else {
            0
        }
        tv_work_unfinished_num.text = "未完成/${unfinishedNums}单"
        // With total 0, the bar is 0 unless unfinishedNums is non-zero. Otherwise, for example,
        // total 8 and finished 3 gives 5 unfinished, so 62.5 goes through formatTimeDouble4.
        progress_unfinished.progress =
                if (dataBean.total == 0) {
                    if (unfinishedNums == 0) {
                        dataBean.total
                    } else {
                        100
                    }
                } else {
                    (unfinishedNums * 100.0 / dataBean.total).formatTimeDouble4()
                }
    }
}
