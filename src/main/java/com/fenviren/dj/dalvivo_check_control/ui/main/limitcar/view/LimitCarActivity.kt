/*
 * Shows a grid's car list page by page in a pull-to-refresh recycler view, with data fetched
 * through the view model. Every load starts as a layout refresh; the refresh and load-more
 * callbacks ask the view model with the method "refresh" or "more", the current filter and the
 * grid id. Results arrive as states on an observed LiveData: a refresh replaces the adapter's
 * rows, "more" appends them, and errors reset the layout. Picking a filter in the dialog stores it
 * and reloads, and tapping a row opens the parking detail page for that row's parkingId.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.LimitCarAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.LimitCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.viewmodel.LimitCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.LimitRuleDialog
import kotlinx.android.synthetic.main.activity_limit_car.*

/**
 *@description: 限行车辆列表页面
 */
class LimitCarActivity : BaseMVVMActivity<LimitCarViewModel>() {
    // Read from the launching intent's "gridId" extra, defaulting to an empty string, and sent
    // with every list request.
    private val mGridId by extraDelegate("gridId", "")

    private val mLimitCarAdapter by lazy { LimitCarAdapter(this, null) }

    // Built on first use; its callback stores the chosen value as the filter and restarts loading
    // from a refresh.
    private val mLimitRuleDialog by lazy {
        LimitRuleDialog(this) {
            mLimit = it
            loadData()
        }
    }

    // Null until the dialog returns a choice, and passed unchanged with each request.
    private var mLimit: Int? = null

    override fun onDestroy() {
        super.onDestroy()
        // Because the dialog is lazy, reading it here creates it even if it was never shown.
        mLimitRuleDialog.dismissDialog()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_limit_car
    }

    override fun providerVMClass(): Class<LimitCarViewModel> = LimitCarViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        tv_title.text = "网格限行车辆"
        tv_transfer.text = "限行筛选"

        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        tv_transfer.clickWithTrigger { _ ->
            setUMEvent("网格车辆列表","限行筛选","点击")
            // Shows the dialog first, then marks the currently stored filter in it.
            mLimitRuleDialog.run {
                show()
                setSelectData(mLimit)
            }
        }
        mLimitCarAdapter.setOnItemClickListener { adapter, view, position ->
            if (position>=adapter.data.size) return@setOnItemClickListener
            val parkingId=(adapter.data[position] as LimitCarBean.LimitCarInfo).parkingId
            val intent = Intent(this, NearParkingDetailActivity::class.java)
            intent.putExtra("parkingId",parkingId)
            startActivity(intent)
        }
    }


    override fun loadData() {
        // Re-enables both gestures; autoRefresh then fires onRefresh, so every reload goes through
        // the same "refresh" request path.
        refresh_layout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }


    override fun startObserve() {
        super.startObserve()
        // Tied to the activity lifecycle; if the view model is null, no observer is registered.
        mViewModel?.mLimitCarSate?.observe(this, Observer<State> {
            when (it) {
                is LoadingState ->
                    showLoading(getString(it.resId)) //显示dialog
                is LoadedState ->
                    dismissLoading() //关闭dialog
                is ErrorState -> {
                    toast(it.errorMsg) //错误提示
                    refresh_layout.initRefreshLayoutStatus()
                    // Ends load-more immediately as failed without setting the no-more-data flag,
                    // so the user can try again.
                    refresh_layout.finishLoadMore(0, false, false)
                }
                is LimitCarViewModel.LimitCarListState -> {
                    handleLimitCarList(it.method, it.carBean)
                }
            }
        })
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mLimitCarAdapter
    }

    private fun initAdapter() {
        mLimitCarAdapter.run {
            bindToRecyclerView(recycler_view)
            openLoadAnimation(2)
        }
    }

    private fun initRefreshLayout() {
        refresh_layout.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getLimitCarList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears any earlier no-more-data flag so load-more works again after a
                    // previous last page.
                    refreshLayout.setNoMoreData(false)
                    getLimitCarList("refresh")
                }
            })
        }
    }

    private fun getLimitCarList(method: String) {
        mViewModel?.getLimitCarList(method, mLimit, mGridId)
    }

    private fun handleLimitCarList(method: String, carBean: LimitCarBean?) {
        // A null result on refresh empties the list; on "more" it returns without finishing the
        // load-more animation.
        if (carBean == null) {
            if (method == "refresh") {
                refresh_layout.finishRefresh()
                mLimitCarAdapter.replaceData(mutableListOf())
            }
            return
        }

        if (method == "refresh") {
            refresh_layout.finishRefresh()
            // A null list is treated as empty, so a refresh with no rows clears the screen.
            mLimitCarAdapter.replaceData(carBean.list ?: mutableListOf())
        } else {
            refresh_layout.finishLoadMore()
            mLimitCarAdapter.addData(carBean.list ?: mutableListOf())
        }
        refresh_layout.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // Stops further paging when the server marks the last page or returns no rows; for
            // example, lastPage false with an empty list still sets no-more-data.
            if (carBean.lastPage || carBean.list.isNullOrEmpty()) {
                finishLoadMore(0, true, true)
            }
        }
    }

}
