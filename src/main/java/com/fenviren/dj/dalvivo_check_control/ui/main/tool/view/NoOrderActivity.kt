/*
 * Shows a pull-to-refresh list of vehicles with no orders for one grid, filtered by an hours range
 * picked in a bottom popup. At start it asks the view model for the time rule. The rule's reply
 * sets the range bounds and calls loadData, whose auto-refresh fires the refresh listener. That
 * listener and load-more request pages tagged "refresh" or "more". Every reply comes back through
 * one observed state LiveData, and the tag it carries decides whether the adapter's rows are
 * replaced or appended.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NoOrderAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderTimeRuleBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.viewmodel.ToolsViewModel
import com.fenviren.dj.dalvivo_check_control.widget.pop.ChooseTimePopWindow
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

/**
 * 无订单车辆
 */
class NoOrderActivity : BaseMVVMActivity<ToolsViewModel>() {
    private val mGridId: String by extraDelegate("gridId", "")
    private val mNoOrderAdapter: NoOrderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NoOrderAdapter(this, null)
    }
    private val mChooseTimePop: ChooseTimePopWindow by lazy(LazyThreadSafetyMode.NONE) {
        ChooseTimePopWindow(this)
    }

    /**
     * mMaxTime sits one past the rule's last hour, so an end equal to it means no upper limit. The
     * defaults 2 and 73 match the fallbacks in handleNoOrderTimeRuleData (72 + 1).
     */
    private var mMinTime: Int = 2
    private var mMaxTime: Int = 73
    private var mStartTime = mMinTime
    private var mEndTime = mMaxTime
    /**
     * The percentages are kept only so the popup reopens with the last chosen values.
     */
    private var mMinPercentage = 0
    private var mMaxPercentage = 100

    override fun getLayoutId(): Int {
        return R.layout.activity_no_order
    }

    override fun providerVMClass(): Class<ToolsViewModel> {
        return ToolsViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        findViewById<TextView>(R.id.tv_title).text = "无订单车辆"
        findViewById<TextView>(R.id.tv_transfer).text = "时间筛选"
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        getNoOrderTimeRule()
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.tv_transfer).clickWithTrigger {
            setUMEvent("无订单车辆", "无订单车辆-时间筛选", "点击")
            // The popup gets the current bounds each time it opens, so it always uses the bounds
            // from the latest time rule.
            mChooseTimePop.showAtBottom(findViewById(R.id.tv_title), mMinTime, mMaxTime)
            mChooseTimePop.setChooseData(
                mMinPercentage,
                mMaxPercentage,
                mStartTime,
                mEndTime
            ) { minPercentage, maxPercentage, startTime, endTime ->
                mMinPercentage = minPercentage
                mMaxPercentage = maxPercentage

                mStartTime = startTime
                mEndTime = endTime
                loge("时间==$mStartTime//$mEndTime--$minPercentage//$maxPercentage")
                // Reloads from the first page with the newly chosen range.
                loadData()
            }
        }
        mNoOrderAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= adapter.data.size) {
                return@setOnItemClickListener
            }
            val item = adapter.data[position] as NoOrderCarBean.NoOrderCarInfo
            val intent = Intent(this, CarDetailActivity::class.java)
            arrayOf(
                "carId" to item.carId,
                "plateNumber" to item.plateNum,
                "taskType" to (item.showType?.toString() ?: "")
            ).forEach { intent.putExtra(it.first, it.second) }
            startActivity(intent)
        }
    }

    override fun loadData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // Any refresh still running is finished first. autoRefresh then starts a new one,
            // which calls onRefresh and so getNoOrderCarList("refresh").
            finishRefresh()
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mToolsState?.observe(this,
            Observer<State> { state ->
                if (state != null) {
                    when (state) {
                        is LoadingState -> {
                            showLoading(getString(state.resId))
                        }
                        is LoadedState -> {
                            dismissLoading()
                        }
                        is ErrorState -> {
                            // After an error, the layout status is reset and load-more is finished
                            // as failed, without the no-more-data flag, so the user can pull again
                            // to retry.
                            toast(state.errorMsg)
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                                initRefreshLayoutStatus()
                                finishLoadMore(0, false, false)
                            }
                        }
                        is ToolsViewModel.NoOrderTimeRuleState -> {
                            handleNoOrderTimeRuleData(state.noOrderTimeRuleBean)
                        }
                        is ToolsViewModel.NoOrderCarListState -> {
                            handleNoOrderCarListData(state.method, state.noOrderCarBean)
                        }
                    }
                }
            })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@NoOrderActivity)
            adapter = mNoOrderAdapter
        }
    }

    private fun initAdapter() {
        // This binds the adapter to the same RecyclerView that initRecyclerView set up, so it has
        // to run after that call.
        mNoOrderAdapter.bindToRecyclerView(findViewById(R.id.recycler_view))
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getNoOrderCarList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshLayout.setNoMoreData(false)
                    getNoOrderCarList("refresh")
                }
            })
    }

    private fun getNoOrderTimeRule() {
        mViewModel?.getNoOrderTimeRule()
    }

    private fun getNoOrderCarList(method: String) {
        // For example, a rule ending at 72 gives mMaxTime 73. Leaving the end at 73 sends null,
        // which means no upper bound, while choosing 48 sends 48.
        val endTime = if (mEndTime == mMaxTime) null else mEndTime
        mViewModel?.getNoOrderCarList(method, mGridId, mStartTime, endTime)
    }

    private fun handleNoOrderTimeRuleData(noOrderTimeRuleBean: NoOrderTimeRuleBean?) {
        // A missing bean or field falls back to 2 and 72. The stored maximum is one more than the
        // rule's end, which gives the "no limit" marker at the top of the range.
        mMinTime = noOrderTimeRuleBean?.selectOrderStartTime ?: 2
        mMaxTime = (noOrderTimeRuleBean?.selectOrderEndTime ?: 72) + 1

        // The selection is reset to the full range, so any earlier choice is dropped whenever a
        // rule arrives.
        mStartTime = mMinTime
        mEndTime = mMaxTime
        loadData()
    }

    private fun handleNoOrderCarListData(
        method: String,
        noOrderCarBean: NoOrderCarBean?
    ) {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        val list = noOrderCarBean?.list
        // The "method" tag comes back from the request. "refresh" replaces the rows, and anything
        // else is treated as load-more and appends them.
        if (list != null) {
            if ("refresh" == method) {
                smartRefreshLayout.finishRefresh()
                mNoOrderAdapter.replaceData(list)
            } else {
                smartRefreshLayout.finishLoadMore()
                mNoOrderAdapter.addData(list)
            }
        } else if ("refresh" == method) {
            smartRefreshLayout.finishRefresh()
        }
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(true)
        // A last page, a null list or an empty list marks the end of the data, so load-more stops.
        // For example, a "more" reply with an empty list finishes at once with no more data.
        if ((noOrderCarBean?.lastPage == true)
            || (list == null || list.isEmpty())
        ) {
            smartRefreshLayout.finishLoadMore(0, true, true)
        }
    }
}
