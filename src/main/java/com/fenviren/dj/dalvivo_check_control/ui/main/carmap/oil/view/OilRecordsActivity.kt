/*
 * Shows the refuelling history of the car whose id arrives in the "carId" extra, as a list inside
 * a pull-to-refresh layout. Pull-to-refresh and load-more both call the view model's getOilRecords
 * with a method tag of "refresh" or "more". The OilRecordsState it emits carries that tag back to
 * handleOilRecordsData. There the tag decides whether the returned list replaces the adapter's
 * rows or is appended to them, and lastPage stops further paging. Loading and error states from
 * the same LiveData drive the progress dialog and the toast.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.OilRecordsAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilRecordsBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.viewmodel.OilStationsViewModel

/**
 * 加油记录
 */
class OilRecordsActivity : BaseMVVMActivity<OilStationsViewModel>() {

    private val mCarId by extraDelegate("carId", "")
    private val mPlateNum by extraDelegate("plateNumber", "")

    /**
     * Built on first access without locking, so it must only be touched from the main thread; it
     * starts with no data.
     */
    private val mOilRecordsAdapter: OilRecordsAdapter by lazy(LazyThreadSafetyMode.NONE) { OilRecordsAdapter(this, null) }

    override fun providerVMClass(): Class<OilStationsViewModel> {
        return OilStationsViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        findViewById<TextView>(R.id.tv_title).text = "加油记录"
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE

        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    override fun loadData() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // autoRefresh fires onRefresh from the listener set in initRefreshLayout, so the first
            // page is fetched as a "refresh" and replaces the list.
            autoRefresh()
        }
    }

    override fun startObserve() {
        super.startObserve()
        // mViewModel is nullable; if it is absent nothing is observed and no state reaches this
        // screen.
        mViewModel?.mOilStationsState?.observe(this, Observer<State> {
            when (it) {
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }
                is LoadedState -> dismissLoading()
                is ErrorState -> {
                    toast(it.errorMsg)
                    // For error code -1 the layout's refresh state is reset and load-more is
                    // closed as failed without marking no more data, so the user can try again.
                    if (it.errorCode == -1) {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                            initRefreshLayoutStatus()
                            finishLoadMore(0, false, false)
                        }
                    }
                }
                is OilStationsViewModel.OilRecordsState ->  handleOilRecordsData(it.method, it.oilRecordsBean)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_oil_records

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@OilRecordsActivity)
            adapter = mOilRecordsAdapter
        }
    }

    private fun initAdapter() {
        (findViewById<RecyclerView>(R.id.recycler_view)).run {
            mOilRecordsAdapter.bindToRecyclerView(this)
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getRecordList("more")
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears a no-more-data flag left by an earlier last page; otherwise load-more
                    // would stay disabled after reloading from page one.
                    refreshLayout.setNoMoreData(false)
                    getRecordList("refresh")
                }
            })
        }
    }

    private fun getRecordList(method: String) {
        mViewModel?.getOilRecords(method, "", mCarId)
    }

    private fun handleOilRecordsData(method: String, recordsBean: OilRecordsBean?) {
        // A null list on refresh empties the screen; on load-more it only ends the footer
        // animation and keeps the existing rows.
        if (recordsBean?.list == null && method == "refresh"){
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                initRefreshLayoutStatus()
            }
            mOilRecordsAdapter.replaceData(arrayListOf())
            return
        }
        if (recordsBean?.list == null) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            return
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // The echoed method tag picks the branch: "refresh" replaces the rows, and any other
            // tag appends to them.
            if ("refresh".equals(method)) {
                finishRefresh()
                mOilRecordsAdapter.replaceData(recordsBean?.list ?: throw NullPointerException())
            } else {
                finishLoadMore()
                mOilRecordsAdapter.addData(recordsBean?.list ?: throw NullPointerException())
            }
            setEnableRefresh(true)
            setEnableLoadMore(true)

            // On the last page load-more finishes successfully with noMoreData set. For example, a
            // refresh that returns a single last page shows its rows and a no-more footer until
            // the next pull-to-refresh.
            if (recordsBean!!.lastPage) {
                finishLoadMore(0, true, true)
            }
        }
    }

}
