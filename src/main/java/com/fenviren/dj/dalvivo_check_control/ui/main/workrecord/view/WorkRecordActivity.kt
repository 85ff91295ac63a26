/*
 * Shows a paged list of work records in a RecyclerView inside a SmartRefreshLayout.
 * Pull-to-refresh and load-more call the view model with "refresh" or "more". Results come back as
 * State values on mRecordState, observed in startObserve, and setWorkRecordInfo applies them to
 * the adapter and the refresh layout. The first page is not requested directly: loadData starts an
 * automatic refresh, so it goes through the same onRefresh path as a manual pull.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.WorkRecordAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.model.WorkRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.viewmodel.WorkRecordViewModel

/**
 *  desc:运维界面
 */
class WorkRecordActivity : BaseMVVMActivity<WorkRecordViewModel>() {

    /**
     * Copy of the latest refresh page. Each refresh clears and refills it and hands it to
     * replaceData. Load-more pages are added to the adapter only, not to this list.
     */
    private val mDataList: MutableList<WorkRecordBean.RecordInfo> = ArrayList()
    /**
     * Created on first use, with no initial data; initRecyclerView and initAdapter both use this
     * same instance.
     */
    private val mWorkRecordAdapter: WorkRecordAdapter by lazy { WorkRecordAdapter(this, null) }

    override fun providerVMClass(): Class<WorkRecordViewModel> {
        return WorkRecordViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_record
    }

    override fun onResume() {
        super.onResume()
        setBDPageStart("运维记录")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("运维记录")
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.center_operation_record)
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
        loadData()
    }

    override fun initListener() {
        super.initListener()
    }


    override fun loadData() {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // autoRefresh fires the onRefresh listener set in initRefreshLayout, so the first load is
        // a "refresh" and the view model resets to page 1.
        refreshLayout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        // The observer is registered only when mViewModel is non-null; otherwise no state changes
        // reach this screen.
        mViewModel?.mRecordState?.observe(this, Observer<State> { state ->
            when (state) {
                is LoadingState -> showLoading(getString(state.resId))
                is LoadedState -> dismissLoading()
                is ErrorState -> {
                    toast(state.errorMsg)
                    val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
                    // Both refresh and load-more can fail here, so both indicators are stopped;
                    // the call below handles the load-more one.
                    refreshLayout.initRefreshLayoutStatus()
                    // Ends load-more at once as failed, without setting no-more-data, so the user
                    // can pull up again to retry.
                    refreshLayout.finishLoadMore(0, false, false)
                }
                is WorkRecordViewModel.WorkRecordState -> setWorkRecordInfo(state.method, state.workRecordBean)
            }
        })
    }

    private fun initRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mWorkRecordAdapter
    }


    private fun initAdapter() {
        mWorkRecordAdapter.run {
            bindToRecyclerView(findViewById(R.id.recycler_view))
            openLoadAnimation(2)
        }
    }

    private fun initRefreshLayout() {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getWorkRecordList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
                // Clears any earlier no-more-data mark so load-more works again after a refresh
                // that followed the last page.
                refreshLayout.setNoMoreData(false)
                getWorkRecordList("refresh")
            }
        })
    }


    private fun getWorkRecordList(method: String) {
        mViewModel?.getWorkRecord(method)
    }

    private fun setWorkRecordInfo(method: String, workRecordBean: WorkRecordBean) {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        if (workRecordBean.list != null) {
            // On refresh the list is replaced; any other method appends. Both paths finish their
            // own indicator before the data changes.
            if ("refresh" == method) {
                refreshLayout.finishRefresh()
                mDataList.clear()
                mDataList.addAll(workRecordBean.list!!)
                mWorkRecordAdapter.replaceData(mDataList)
            } else {
                refreshLayout.finishLoadMore()
                mWorkRecordAdapter.addData(workRecordBean.list!!)
            }
        } else if ("refresh" == method) {
            refreshLayout.finishRefresh()
            mDataList.clear()
            mWorkRecordAdapter.replaceData(mDataList)
        }
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // 最后一页或无数据时，结束加载并标记没有更多数据
        if (workRecordBean.lastPage || workRecordBean.list == null || workRecordBean.list!!.size == 0) {
            // Zero delay, success, and no more data, so the footer stops offering load-more until
            // the next refresh resets it.
            refreshLayout.finishLoadMore(0, true, true)
        }
    }


}
