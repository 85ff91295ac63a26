/*
 * Shows the parking sites of one grid for a dispatch task as a paged list with pull-to-refresh and
 * load-more. Tapping a site expands it with its idle cars, and reserving a car opens the
 * car-taking screen. Gestures and taps call the view model, and its results come back as states on
 * one observed LiveData, which the activity routes to the list, the expanded row or the next
 * screen. mExpendItemPosition is shared between tap handling and result handling, so it decides
 * which row receives a car list. The refresh listener must be set before loadData, because
 * loadData relies on autoRefresh firing onRefresh.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.GridParkingAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel
import android.arch.lifecycle.Observer

/**
 * 网格调度任务页-车辆待领取网点列表页面
 */
class GridWorkParkingListActivity : BaseMVVMActivity<TransferWorkViewModel>() {

    /**
     * Task number from the intent extra, empty if absent; it is sent with every reservation
     * request.
     */
    private val mGridTaskNo: String by extraDelegate("gridTaskNo", "")

    /**
     * Grid id from the intent extra, empty if absent; it is passed with every parking-list
     * request.
     */
    private val mGridId: String by extraDelegate("gridId", "")

    // 当前展开item的position
    private var mExpendItemPosition = -1

    override fun providerVMClass(): Class<TransferWorkViewModel> =
            TransferWorkViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_grid_work_parking_list

    /**
     * Created with no data; the same instance serves the recycler view, the tap listener and the
     * car-list updates.
     */
    private val mGridParkingAdapter by lazy {
        GridParkingAdapter(this, null)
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
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title).text = "取车网点"
        loadData()
    }

    override fun initListener() {
        super.initListener()
        // The car list arrives asynchronously and is put at whatever mExpendItemPosition holds
        // when it lands, not at the tapped position.
        mGridParkingAdapter.setOnItemClickListener { adapter, _, position ->
            if (position >= adapter.data.size) return@setOnItemClickListener
            // Tapping the expanded row collapses it by clearing the stored position and giving the
            // adapter no car list for that row.
            if (mExpendItemPosition == position) {
                mExpendItemPosition = -1
                mGridParkingAdapter.setGridCarList(position)
            } else {
                mExpendItemPosition = position
                // The cast holds because the adapter only receives GridParkingInfo lists from
                // setGridParkingList.
                val gridItem = adapter.data[position] as GridParkingBean.GridParkingInfo
                getGridCarList(gridItem.parkingId)
            }
        }
    }

    override fun loadData() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Ends any refresh still running and re-enables both gestures, so autoRefresh can start a
        // fresh "refresh" load through onRefresh.
        refreshLayout.finishRefresh()
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        // Every request result reaches this one observer, and the state's type decides how it is
        // handled.
        mViewModel?.mTransferWorkState?.observe(this, Observer<State> { state ->
            state?.run {
                when (this) {
                    // 加载中状态
                    is LoadingState -> showLoading(getString(this.resId))
                    // 加载完成状态
                    is LoadedState -> dismissLoading()
                    // 获取网点列表成功
                    is TransferWorkViewModel.GridParkingListState -> setGridParkingList(this.gridParkingBean, this.method)
                    // 获取网格内空闲车辆列表成功
                    is TransferWorkViewModel.GridCarListState -> setIdleCarList(this.carList)
                    // 车辆预约成功
                    is TransferWorkViewModel.ReserveGridCarState -> {
                        toast("已生成跨网格调度工单，请前往取车")
                        StringBusState("refreshGrabList").sendBusMsg()
                        // The bus message is sent before this page finishes, so its listeners are
                        // told to reload while this page closes.
                        goToTakingCarPage(carId)
                    }
                    // 错误状态
                    is ErrorState -> {
                        // Clears the expansion so a later tap on any row requests its cars again;
                        // load-more is stopped without marking the list as ended.
                        mExpendItemPosition = -1
                        toast(errorMsg)
                        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        refreshLayout.initRefreshLayoutStatus()
                        refreshLayout.finishLoadMore(0, false, false)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // A zero change duration makes in-place row updates, such as expanding or collapsing,
        // appear at once.
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.itemAnimator?.moveDuration = 300

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mGridParkingAdapter
    }

    private fun initAdapter() {
        with(mGridParkingAdapter) {
            // Binds the adapter to the same recycler view that initRecyclerView already gave it.
            bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
            openLoadAnimation(2)
        }
    }

    private fun initRefreshLayout() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // 刷新停车网点列表
                    refreshLayout.setNoMoreData(false)
                    // The method string returns in GridParkingListState and makes
                    // setGridParkingList replace the list rather than append to it.
                    getGridParkingList("refresh")
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // 加载停车网点列表
                    getGridParkingList("more")
                }

            })
        }
    }

    /**
     * 获取网点列表
     */
    private fun getGridParkingList(method: String) {
        mViewModel?.getGridParkingList(mGridId, method)
    }

    /**
     * 获取指定停车网格内的空闲车辆信息
     */
    private fun getGridCarList(parkingId: String) {
        mViewModel?.getGridCarList(parkingId)
    }

    /**
     * 预约车辆
     */
    private fun reserveCar(carId: String) {
        // Pairs the chosen car with this page's task number.
        mViewModel?.reserveGridCar(carId, mGridTaskNo)
    }

    /**
     * 设置停车网点列表信息
     */
    private fun setGridParkingList(parkingBean: GridParkingBean, method: String) {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // On "refresh", a non-null list replaces the rows and auto-expands row 0 by requesting its
        // cars; on "more" it is appended. A null list clears the rows on refresh and leaves them
        // unchanged on load-more.
        val parkingList = parkingBean.list
        if (parkingList != null) {
            if ("refresh" == method) {
                refreshLayout.finishRefresh()
                mGridParkingAdapter.replaceData(parkingList)
                if (parkingList.isNotEmpty()) {
                    // 默认展开第一项
                    mExpendItemPosition = 0
                    val gridItem = parkingList[mExpendItemPosition]
                    getGridCarList(gridItem.parkingId)
                }
            } else {
                refreshLayout.finishLoadMore()
                mGridParkingAdapter.addData(parkingList)
            }
        } else if ("refresh" == method) {
            refreshLayout.finishRefresh()
            mGridParkingAdapter.replaceData(mutableListOf())
        }
        // 上拉加载下拉刷新设置可用
        refreshLayout.setEnableRefresh(true)
        // Loading ends as no-more-data when the bean says lastPage, or when the page is null or
        // empty; for example, an empty page with lastPage false still ends paging.
        refreshLayout.setEnableLoadMore(true)
        // 加载到最后一页
        if (parkingBean.lastPage || parkingList == null || parkingList.isEmpty()) {
            // 设置上拉加载到底无数据
            refreshLayout.finishLoadMore(0, true, true)
        }
    }

    /**
     * 设置空闲车辆信息
     */
    private fun setIdleCarList(carList: List<GridCarBean>?) {
        // A null or empty list still reaches the adapter, so the expanded row shows no cars
        // alongside the toast.
        if (carList == null || carList.isEmpty()) {
            toast("该网点暂无可预约车辆")
        }
        mGridParkingAdapter.setGridCarList(mExpendItemPosition, carList)
        // The reserve callback is set again on each car-list result; it sends the chosen car id to
        // reserveCar.
        mGridParkingAdapter.reserveCarCallBack {
            reserveCar(it)
        }
    }

    private fun goToTakingCarPage(carId: String) {
        val intent = Intent(this, TakingCarActivity::class.java)
        intent.putExtra("carId", carId)
        // The flag is passed as the string "false", not as a boolean.
        intent.putExtra("fromIdleParkingList", "false")
        startActivity(intent)
        // Finishing removes this page from the back stack, so Back from the car-taking screen does
        // not return here.
        finish()
    }
}
