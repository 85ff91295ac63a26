/*
 * Shows a paged routing-table list that can be filtered by grid, with a grid picker that takes the
 * list's place on screen when opened. Tapping the grid name switches visibility between the picker
 * and the refresh layout, and fetches grids only when the picker is empty. Picking a grid stores
 * its id, clears the rows and calls loadData, whose autoRefresh starts the refresh listener. The
 * listener asks the view model for pages tagged "refresh" or "more". Every result comes back
 * through one observed state LiveData. The tag returns in RoutingTableListState, so the handler
 * knows whether to replace or append rows.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.RoutingTableGridListAdapter
import com.fenviren.dj.dalvivo_check_control.adapter.RoutingTableListAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.model.RoutingTableBean
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.viewmodel.RoutingTableViewModel
import kotlin.LazyThreadSafetyMode

/**
 * @Description: 路由表
 */

class RoutingTableActivity : BaseMVVMActivity<RoutingTableViewModel>() {

    /**
     * Both adapters start with null data and are only touched from activity callbacks, which is
     * why the lazy delegates skip synchronization.
     */
    private val mGridListAdapter: RoutingTableGridListAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        RoutingTableGridListAdapter(this, null)
    }

    private val mRoutingTableListAdapter: RoutingTableListAdapter by lazy(mode = LazyThreadSafetyMode.NONE) {
        RoutingTableListAdapter(this, null)
    }

    /**
     * Null means no grid has been picked yet; getRoutingTableList sends it as an empty string. The
     * "all grid" entry also has an empty id, so picking it gives the same request as no choice.
     */
    private var mGridId: String? = null

    override fun providerVMClass(): Class<RoutingTableViewModel> = RoutingTableViewModel::class.java

    override fun getLayoutId(): Int {
        return R.layout.activity_routing_table
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.routing_table)
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE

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

        // The view's selected flag records whether the picker is open; loadData clears it so the
        // next tap opens the picker again.
        findViewById<TextView>(R.id.tv_grid_name).clickWithTrigger {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                findViewById<RecyclerView>(R.id.recycler_view_grid).visibility = View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.GONE

                // Once a grid response is handled, the adapter holds at least the prepended "all
                // grid" entry, so later opens reuse it and scroll to the top. If the response list
                // was null, the adapter stays empty and the next open fetches again.
                if (mGridListAdapter.data.size == 0) {
                    getGridList()
                } else {
                    findViewById<RecyclerView>(R.id.recycler_view_grid).scrollToPosition(0)
                }
            } else {
                findViewById<RecyclerView>(R.id.recycler_view_grid).visibility = View.GONE
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE
            }
        }

        mGridListAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= adapter.data.size) return@setOnItemClickListener
            val bean = adapter.data[position] as GridBean
            mGridId = bean.gridId
            // The "all grid" entry puts the "select grid" prompt back on the title instead of its
            // own label.
            val gridName = if (bean.gridName == getString(R.string.all_grid)) getString(R.string.select_grid) else bean.gridName
            findViewById<TextView>(R.id.tv_grid_name).text = gridName

            // Rows from the previous grid are dropped before the refresh so they are not shown
            // under the new filter.
            mRoutingTableListAdapter.replaceData(mutableListOf())
            loadData()
        }

    }

    /**
     * Closes the picker and shows the list, then autoRefresh runs onRefresh through the listener
     * set in initRefreshLayout; this is the only path that starts a fresh query.
     */
    override fun loadData() {

        findViewById<TextView>(R.id.tv_grid_name).isSelected = false
        findViewById<RecyclerView>(R.id.recycler_view_grid).visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).visibility = View.VISIBLE

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.apply {
            mRoutingTableState?.observe(this@RoutingTableActivity, Observer {
                when (it) {
                    is LoadingState -> {
                        showLoading(getString(it.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is RoutingTableViewModel.RoutingTableListState -> {
                        handleRoutingTableListData(it.method, it.routingTableBean)
                    }
                    is RoutingTableViewModel.GridListState -> {
                        handleGridListData(it.gridList)
                    }
                    is ErrorState -> {
                        toast(it.errorMsg)
                        // Only error code -1 resets the refresh layout; the load-more ends as
                        // failed without marking the end, so paging can be retried.
                        if (it.errorCode == -1) {
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                                initRefreshLayoutStatus()
                                finishLoadMore(0, false, false)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * 初始化 recyclerView
     */
    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@RoutingTableActivity)
            adapter = mRoutingTableListAdapter
        }
        findViewById<RecyclerView>(R.id.recycler_view_grid).apply {
            layoutManager = LinearLayoutManager(this@RoutingTableActivity)
            adapter = mGridListAdapter
        }
    }

    /**
     * 初始化 Adapter
     */
    private fun initAdapter() {
        mRoutingTableListAdapter.bindToRecyclerView(findViewById(R.id.recycler_view))
    }

    /**
     * 初始化 RefreshLayout
     */
    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getRoutingTableList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears any no-more-data mark from the last query; without it, a refresh
                    // after reaching the last page could not page again.
                    refreshLayout.setNoMoreData(false)
                    getRoutingTableList("refresh")
                }
            })
        }
    }

    private fun getGridList() {
        mViewModel?.getGridList()
    }

    private fun getRoutingTableList(method: String) {
        mViewModel?.getRoutingTableList(method, mGridId ?: "")
    }

    private fun handleGridListData(gridList: MutableList<GridBean>?) {
        // Mutates the received list by putting an "all grid" entry with an empty id at index 0.
        // For three grids from the server, the adapter shows four rows.
        gridList?.add(0, GridBean("", getString(R.string.all_grid)))
        mGridListAdapter.replaceData(gridList ?: mutableListOf())
    }

    private fun handleRoutingTableListData(method: String, routingTableBean: RoutingTableBean?) {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // A null page list counts as an empty result. A refresh clears all rows, and a
            // load-more ends with no-more-data set. Both then re-enable the gestures and return
            // early from the apply block.
            if (routingTableBean?.list == null) {
                if ("refresh" == method) {
                    finishRefresh()
                    mRoutingTableListAdapter.replaceData(mutableListOf())
                } else {
                    finishLoadMore()
                    // The first call closes the footer; the second, with zero delay, marks that no
                    // more data exists, so the footer stops asking for pages.
                    finishLoadMore(0, true, true)
                }
                setEnableRefresh(true)
                setEnableLoadMore(true)

                return@apply
            }

            if ("refresh" == method) {
                finishRefresh()
                // A refresh replaces every row and a load-more appends, so the adapter holds all
                // pages fetched since the last refresh in order.
                mRoutingTableListAdapter.replaceData(routingTableBean.list)
            } else {
                finishLoadMore()
                mRoutingTableListAdapter.addData(routingTableBean.list)
            }

            setEnableRefresh(true)
            setEnableLoadMore(true)

            //数据全部加载完毕
            if (routingTableBean.lastPage || routingTableBean.list.size == 0) {
                // Either the last-page flag or an empty page ends paging. For example, an empty
                // page with lastPage false still stops further load-more calls.
                finishLoadMore(0, true, true)
            }
        }
    }

}
