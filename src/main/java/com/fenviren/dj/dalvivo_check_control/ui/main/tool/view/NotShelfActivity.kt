/*
 * Shows a paged list of cars for one grid, fetched through ToolsViewModel, with the title picked
 * from the "gridListType" extra. initData calls loadData, whose autoRefresh fires the refresh
 * listener; that listener requests the "refresh" page, and scrolling to the end requests "more".
 * Results come back through mToolsState as CancelTimesCarListState and either replace or extend
 * the adapter's data, while loading and error states drive the dialog and reset the refresh
 * layout. Tapping a row opens CarDetailActivity with that car's id, plate number and task type.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NotShelfAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.CancelTimesCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.viewmodel.ToolsViewModel
import kotlinx.android.synthetic.main.activity_no_order.*
import kotlin.LazyThreadSafetyMode

class NotShelfActivity : BaseMVVMActivity<ToolsViewModel>() {

    private val mType: String by extraDelegate("gridListType", "")

    /**
     * The grid id is passed unchanged to every list request and is an empty string when the extra
     * is missing.
     */
    private val mGridId: String by extraDelegate("gridId", "")

    /**
     * Created on first use with no initial data; this one instance is the list's adapter and
     * receives every page.
     */
    private val mNotShelfAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NotShelfAdapter(this, null)
    }


    override fun providerVMClass(): Class<ToolsViewModel> = ToolsViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_no_order

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        // The shared layout has a transfer view that this screen hides.
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        // Any type other than the two known strings, including the empty default, gets the third
        // title.
        when (mType) {
            "cancelRepeatedly" -> {
                tv_title.text = "多次取消车辆"
            }
            "notShelf" -> {
                tv_title.text = "未上架车辆"
            }
            else -> {
                tv_title.text = "异常下架"
            }
        }
        loadData()
    }

    override fun initListener() {
        super.initListener()
        mNotShelfAdapter.setOnItemClickListener { gridAdapter, _, position ->
            if (position >= gridAdapter.data.size) {
                return@setOnItemClickListener
            }
            // The cast relies on the adapter holding only CancelTimesCarInfo items.
            val item = gridAdapter.data[position] as CancelTimesCarBean.CancelTimesCarInfo
            val pairs = arrayOf(
                "carId" to item.carId,
                "plateNumber" to item.plateNum,
                "taskType" to (item.showType?.toString() ?: "")
            )
            val intent = Intent(this, CarDetailActivity::class.java)
            for (pair in pairs) {
                intent.putExtra(pair.first, pair.second)
            }
            startActivity(intent)
        }

    }

    override fun loadData() {
        // Any refresh in progress is finished first; autoRefresh then starts a new one, which
        // calls onRefresh and so sends the first "refresh" request.
        refresh_layout.apply {
            finishRefresh()
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // With no view model nothing is observed, and no list results arrive.
        mViewModel?.mToolsState?.observe(this, Observer { result ->
            if (result != null) {
                when (result) {
                    is LoadingState -> {
                        showLoading(getString(result.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is ErrorState -> {
                        toast(result.errorMsg)
                        // On error the load-more is ended as failed without setting no-more-data,
                        // so the user can still pull or scroll again.
                        refresh_layout.apply {
                            initRefreshLayoutStatus()
                            finishLoadMore(0, false, false)
                        }
                    }
                    is ToolsViewModel.CancelTimesCarListState -> {
                        handleCancelTimesCarListData(result.method, result.cancelTimesCarBean)
                    }
                }
            }
        })
    }

    private fun initRecyclerView() {
        recycler_view.run {
            layoutManager = LinearLayoutManager(this@NotShelfActivity)
            adapter = mNotShelfAdapter
        }
    }

    private fun initAdapter() {
        mNotShelfAdapter.bindToRecyclerView(recycler_view)
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getCancelTimesCarList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The no-more-data flag set at the end of the last page is cleared here, so
                // load-more works again after a refresh.
                refreshLayout.setNoMoreData(false)
                getCancelTimesCarList("refresh")
            }
        })
    }

    private fun getCancelTimesCarList(method: String) {
        mViewModel?.getCancelTimesCarList(method, mGridId)
    }

    private fun handleCancelTimesCarListData(method: String, cancelTimesCarBean: CancelTimesCarBean?) {
        refresh_layout.apply {
            val list = cancelTimesCarBean?.list
            // A null list leaves the adapter as it is and skips finishing the load-more here, but a
            // refresh is still finished. The end-of-data check below still closes load-more.
            if (list == null && method == "refresh") {
                finishRefresh()
            }
            list?.let {
                // Any method other than "refresh", such as "more", appends the page instead of
                // replacing the list.
                when (method) {
                    "refresh" -> {
                        finishRefresh()
                        mNotShelfAdapter.replaceData(it)
                    }
                    else -> {
                        finishLoadMore()
                        mNotShelfAdapter.addData(it)
                    }
                }
            }
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // For example, a page with lastPage true, or a null or empty list, ends load-more with
            // noMoreData set, so the footer shows the end of the list until the next refresh
            // clears that flag.
            if (cancelTimesCarBean?.lastPage == true || list.isNullOrEmpty()) {
                finishLoadMore(0, true, true)
            }
        }
    }
}
