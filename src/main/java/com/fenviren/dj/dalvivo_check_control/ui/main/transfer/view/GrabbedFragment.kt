/*
 * Shows the grabbed work orders in a pull-to-refresh list, using the TransferWorkViewModel shared
 * by the host activity. Any refresh, whether triggered by a pull, by loadData or by a LiveDataBus
 * work event, calls getGrabbedList. The result comes back as GrabbedListState through
 * startObserve, and setWorkInfo marks grid-task items and fills the adapter. Item buttons open
 * ReserveCarActivity, GridWorkParkingListActivity or TakingCarActivity, depending on the button
 * label and on whether the item carries a grid task.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.GrabbedAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view.ReserveCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel
import kotlinx.android.synthetic.main.fragment_grabbed.*

class GrabbedFragment : BaseLazyLoadFragment() {

    // Lazy creation calls requireContext, so the adapter must first be touched while the fragment
    // is attached.
    private val mGrabbedAdapter by lazy { GrabbedAdapter(requireContext(), true, null) }

    // Stays null until initData runs; every use goes through ?., so calls made before then do
    // nothing.
    private var mTransferWorkViewModel: TransferWorkViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_grabbed
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If mTransferWorkViewModel is still null at this point, no observer is attached and
        // results never reach the list.
        startObserve()
    }

    override fun onResume() {
        super.onResume()
        setUMPageResume()
    }

    override fun onPause() {
        super.onPause()
        setUMPagePause()
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        // Scoped to the activity, so this is the same instance the activity and its other
        // fragments use, and states posted by them also arrive here; a detached fragment throws
        // instead.
        mTransferWorkViewModel =
                activity?.run {
                    ViewModelProviders.of(this).get(TransferWorkViewModel::class.java)
                } ?: throw  NullPointerException()
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        // 列表childItem的点击事件
        mGrabbedAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }

            val item = adapter.data[position] as WorkInfoBean
            val gridTaskBean = item.response

            // A button labelled go_shunting opens the reserve-car screen when the item has no grid
            // task, or the grid parking list when it has one; any other label opens car taking,
            // preferring the grid task's carId over the item's.
            if ((view as Button).getTextContent() == getString(R.string.go_shunting)) {
                if (gridTaskBean == null) goToReserveCar(item.parkingOrderNo, item.orderNo)
                else goToGridWorkParking(
                        gridTaskBean.fromChildGridId,
                        gridTaskBean.gridTaskNo
                )
            } else {
                goToTakingCar(gridTaskBean?.carId ?: item.carId)
            }
        }
    }


    // Resets the refresh state and enables both directions; autoRefresh then fires onRefresh,
    // which starts the actual request.
    override fun loadData() {
        refresh_layout.finishRefresh()
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(requireContext())
        recycler_view.adapter = mGrabbedAdapter
    }

    /**
     * 初始化RecyclerViewAdapter
     */
    private fun initAdapter() = mGrabbedAdapter.run {
        bindToRecyclerView(recycler_view)
        openLoadAnimation(BaseQuickAdapter.SCALEIN)
    }

    /**
     * 初始化RefreshLayout
     */
    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more sends the same view model request as refresh.
                getGrabbedList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Skips the request when the fragment is detached, so requireContext and view
                // access later on cannot fail.
                if (isAdded && context != null) {
                    refreshLayout.setNoMoreData(true)
                    getGrabbedList("refresh")
                }

            }
        })
    }

    /**
     * 开始观察
     */
    private fun startObserve() {
        mTransferWorkViewModel?.mTransferWorkState?.observe(this, Observer {
            it?.let { it ->
                when (it) {
                    is TransferWorkViewModel.GrabbedListState -> {
                        setWorkInfo("", it.workList)
                    }
                    is ErrorState -> {
                        // On error the refresh layout's status is reset, and the list keeps its
                        // current rows.
                        refresh_layout.initRefreshLayoutStatus()
                    }
                }

            }
        })
    }

    /**
     * 获取已抢单列数据
     */
    private fun getGrabbedList(method: String) {
        mTransferWorkViewModel?.getGrabbedList()
    }

    /**
     * 设置已抢单数据
     */
    private fun setWorkInfo(method: String, workInfoList: List<WorkInfoBean>?) {
        refresh_layout.finishRefresh()
        refresh_layout.setEnableRefresh(true)
        if (workInfoList != null) {
            for (workInfo in workInfoList) {
                // Only items with a grid task get viewItemType 1; for example, in three items
                // where only the second has a response, only the second is changed.
                if (workInfo.response != null) workInfo.viewItemType = 1
            }
            mGrabbedAdapter.replaceData(workInfoList)
        } else {
            // A null list clears every row, so a missing result shows an empty list.
            mGrabbedAdapter.replaceData(mutableListOf<WorkInfoBean>())
        }
    }

    /**
     * 点击跳转至作业取车界面
     */
    private fun goToTakingCar(carId: String?) {
        val ctx = requireContext()
        val intent = Intent(ctx, TakingCarActivity::class.java)
        intent.putExtra("carId", carId)
        ctx.startActivity(intent)
    }

    /**
     * 跳转至调车界面
     */
    private fun goToReserveCar(parkingOrderNo: String?, orderNo: String?) {
        // The static flag is set before the activity starts, so it is already true when
        // ReserveCarActivity reads it.
        ReserveCarActivity.mInReserveCar = true
        val ctx = requireContext()
        val intent = Intent(ctx, ReserveCarActivity::class.java)
        intent.putExtra("parkingOrderNo", parkingOrderNo)
        intent.putExtra("orderNo", orderNo)
        ctx.startActivity(intent)
    }

    /**
     * 跳转至网格调车车位列表界面
     */
    private fun goToGridWorkParking(gridId: String?, gridTaskNo: String?) {
        val ctx = requireContext()
        val intent = Intent(ctx, GridWorkParkingListActivity::class.java)
        intent.putExtra("gridId", gridId)
        intent.putExtra("gridTaskNo", gridTaskNo)
        ctx.startActivity(intent)
    }

    /**
     * 初始化LiveDataBus来监听数据变化
     */
    private fun initLiveDataBus() {
        LiveDataBus.get()
                .with("busKey", StringBusState::class.java)
                .observe(this, Observer {
                    // Null events and any key not listed below are ignored; each listed key
                    // triggers a full reload.
                    it?.key?.let { key ->
                        // 处理数据
                        when (key) {
                            "workStart", // 工作已开始
                            "workCancel", // 工作已取消
                            "workEnd", // 工作已结束
                            "workServiceCancel", // 网格工作已服务取消
                            "refreshGrabList" // 刷新抢单列表
                            -> {
                                loadData()
                            }
                        }
                    }
                })
    }

    // Left empty, so loading calls on this fragment show nothing; the refresh layout's header is
    // the only progress shown.
    override fun showLoading(tips: String) {

    }

    override fun dismissLoading() {

    }
}
