/*
 * Shows a points summary (added and subtracted totals) and a paged list of point details, both
 * requested through PointViewModel and returned as states on one LiveData. The added and
 * subtracted tabs set mOperateType, which filters the detail request and picks which total is
 * highlighted. loadData asks for the total and then calls autoRefresh, whose onRefresh callback
 * requests the first detail page with "refresh"; reaching the list end requests "more".
 * setPointInfo reads the method carried by PointState to decide whether to replace or append rows.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.point.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.PointAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.TotalPointBean
import com.fenviren.dj.dalvivo_check_control.ui.main.point.viewmodel.PointViewModel
import kotlinx.android.synthetic.main.activity_point.*

/**
 * 积分
 */
class PointActivity : BaseMVVMActivity<PointViewModel>() {
    // Detail filter: null means no filter, 1 means added only, 2 means subtracted only. It is set
    // by the two tab listeners and read by getPointDetail and setTotalPointInfo.
    private var mOperateType: Int? = null


    // Shown as the screen title and compared with R.string.point_today to choose the boolean
    // passed to every view model request.
    private val mPointType: String by extraDelegate("pointType", "")

    // Stays null until the first TotalPointState arrives; while it is null, setTotalPointInfo
    // shows zero for both totals.
    private var mTotalPointBean: TotalPointBean? = null

    //列表集合
    private val mDataList = mutableListOf<PointInfoBean.PointInfo>()

    private val mPointAdapter: PointAdapter by lazy { PointAdapter(this, null) }

    override fun providerVMClass(): Class<PointViewModel> = PointViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_point


    override fun initView() {
        super.initView()

        initStatusBar(android.R.color.white)

        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()

        tv_title.text = mPointType
        tv_transfer.visibility = View.GONE

        // Runs before any response arrives, so both tabs first show zero.
        setTotalPointInfo()

        loadData()
    }

    override fun initListener() {
        super.initListener()
        // The two tabs act as exclusive toggles. With added selected, clicking subtracted
        // deselects added, selects subtracted and sets type 2; clicking subtracted again deselects
        // it and sets null, which removes the filter.
        tv_added_point.clickWithTrigger {
            if (!tv_added_point.isSelected) {
                tv_minused_point.isSelected = false
            }
            tv_added_point.isSelected = !tv_added_point.isSelected
            mOperateType = if (tv_added_point.isSelected) {
                1
            } else {
                null
            }
            // Reloads the total as well as the list, so the tab highlight is redrawn only when the
            // new TotalPointState arrives.
            loadData()
        }

        tv_minused_point.clickWithTrigger {
            if (!tv_minused_point.isSelected) {
                tv_added_point.isSelected = false
            }
            tv_minused_point.isSelected = !tv_minused_point.isSelected
            mOperateType = if (tv_minused_point.isSelected) {
                2
            } else {
                null
            }
            loadData()
        }

        btn_view_point_rule.clickWithTrigger {
            startActivity(Intent(this, PointRuleActivity::class.java))
        }
    }

    // Refresh and load-more are enabled again before autoRefresh, whose onRefresh callback
    // requests the first page.
    override fun loadData() {
        getTotalPoint()

        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mPointSate?.observe(this, Observer { state ->
            state?.let {
                when (state) {
                    is PointViewModel.TotalPointState -> {
                        mTotalPointBean = state.pointBean
                        setTotalPointInfo()
                    }
                    is PointViewModel.PointState -> {
                        setPointInfo(state.method, state.pointInfoBean)
                    }
                    is ErrorState -> {
                        toast(state.errorMsg)
                        // An error with code -1 only shows the toast. Any other code also resets
                        // the refresh layout and ends load-more as failed (delay 0, success false)
                        // without setting the no-more-data flag.
                        if (state.errorCode != -1) {
                            refresh_layout.initRefreshLayoutStatus()
                            refresh_layout.finishLoadMore(0, false, false)
                        }
                    }
                }
            }
        })
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mPointAdapter
    }

    private fun initAdapter() {
        mPointAdapter.bindToRecyclerView(recycler_view)
        mPointAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getPointDetail("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the no-more-data flag left by an earlier last page, so paging can resume
                // after a new first page.
                refresh_layout.setNoMoreData(false)
                getPointDetail("refresh")
            }
        })
    }

    /**
     *  获取总积分
     */
    private fun getTotalPoint() {
        // Passes true only when the title matches the point_today string, and false for every
        // other title.
        if (mPointType == getString(R.string.point_today)) {
            mViewModel?.getTotalPoint(true)
        } else {
            mViewModel?.getTotalPoint(false)
        }
    }

    /**
     *  设置积分信息
     */
    private fun setTotalPointInfo() {
        if (mTotalPointBean == null) {
            // The condition works out to mOperateType != 1, so the added total gets the highlight
            // color only while the added filter is active.
            val str1 = if (mOperateType == null || mOperateType != 1) {
                "获得 <font color='#272828'><big><strong>${0}</strong></big></font> 分"
            } else {
                "获得 <font color='#14DB4D'><big><strong>${0}</strong></big></font> 分"
            }
            tv_added_point.text = Html.fromHtml(str1)

            // Same rule for the subtracted total: it gets the highlight color only while
            // mOperateType is 2.
            val str2 = if (mOperateType == null || mOperateType != 2) {
                "扣除 <font color='#272828'><big><strong>${0}</strong></big></font> 分"
            } else {
                "扣除 <font color='#FF8A34'><big><strong>${0}</strong></big></font> 分"
            }
            tv_minused_point.text = Html.fromHtml(str2)
        } else {
            val str1 = if (mOperateType == null || mOperateType != 1) {
                "获得 <font color='#272828'><big><strong>${mTotalPointBean?.addPoint}</strong></big></font> 分"
            } else {
                "获得 <font color='#14DB4D'><big><strong>${mTotalPointBean?.addPoint}</strong></big></font> 分"
            }
            tv_added_point.text = Html.fromHtml(str1)

            val str2 = if (mOperateType == null || mOperateType != 2) {
                "扣除 <font color='#272828'><big><strong>${mTotalPointBean?.subtractionPoint}</strong></big></font> 分"
            } else {
                "扣除 <font color='#FF8A34'><big><strong>${mTotalPointBean?.subtractionPoint}</strong></big></font> 分"
            }
            tv_minused_point.text = Html.fromHtml(str2)
        }

    }

    /**
     *  获取积分明细
     */
    private fun getPointDetail(method: String = "refresh") {
        if (mPointType == getString(R.string.point_today)) {
            mViewModel?.getPointDetail(true, mOperateType, method)
        } else {
            mViewModel?.getPointDetail(false, mOperateType, method)
        }
    }

    /**
     *  设置积分明细
     */
    private fun setPointInfo(method: String, pointInfoBean: PointInfoBean) {
        // A null list on refresh empties the shown list. On load-more it only ends the loading
        // state and adds no rows.
        if (pointInfoBean.list != null) {
            if ("refresh" == method) {
                refresh_layout.finishRefresh()
                mDataList.clear()
                mDataList.addAll(pointInfoBean.list!!)
                mPointAdapter.replaceData(mDataList)
            } else {
                refresh_layout.finishLoadMore()
                mPointAdapter.addData(pointInfoBean.list!!)
            }
        } else {
            if ("refresh" == method) {
                refresh_layout.finishRefresh()
                mDataList.clear()
                mPointAdapter.replaceData(mDataList)
            } else {
                refresh_layout.finishLoadMore()
            }
        }

        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)

        // Paging ends when the server marks the last page or the page is null or empty.
        // finishLoadMore(0, true, true) reports success with no more data, so onLoadMore stops
        // firing. For example, a refresh that returns 5 rows with lastPage true shows those rows
        // and stops paging.
        if (pointInfoBean.lastPage || pointInfoBean.list == null || pointInfoBean.list!!.size == 0) {
            refresh_layout.finishLoadMore(0, true, true)
        }
    }
}
