/*
 * Shows a paged list of work orders that can be grabbed, loaded through a TransferWorkViewModel
 * whose single state stream drives the loading dialog, the list rows, the grab result and errors.
 * Pull-to-refresh and load-more both call getGrabList with the tag "refresh" or "more", and
 * GrabListState carries that tag back so setWorkInfo knows whether to replace or append rows.
 * Tapping an item child stores it in mWorkInfoBean and opens a confirm dialog. Confirming sends
 * the grab request, and on success the row is removed and ReturnParkingActivity opens. Bus events
 * on "busKey" trigger reloads or the order-type filter, whose choice goes with every list request.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.GrabbedAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.view.ReturnParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GrabWorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ReserveFilterDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

/**
 *  抢作业
 */
class GrabFragment : BaseLazyLoadFragment() {

    /**
     * Obtained from the hosting activity, so every fragment under that activity gets the same
     * instance and state stream; startObserve subscribes through a safe call, so nothing is
     * observed unless initData has set this first.
     */
    private var mTransferWorkViewModel: TransferWorkViewModel? = null
    /**
     * The item last tapped; grabDestineOrder, refreshGrabList and goToReturnParking all read it,
     * and it is never cleared, so it keeps pointing at the last tapped row after a grab.
     */
    private var mWorkInfoBean: WorkInfoBean? = null
    /**
     * Holds only the rows from the latest refresh; load-more pages go to the adapter but not here,
     * so indices found in this list match adapter positions only for those first rows.
     */
    private val mDataList = mutableListOf<WorkInfoBean>()
    private val mGrabbedAdapter: GrabbedAdapter by lazy {
        GrabbedAdapter(requireContext(), false, null)
    }

    /**
     * Dialog button taps are routed to tapTipPopupDialog; the lazy mode skips locking, so first
     * access is expected from a single thread.
     */
    private val mTipPopupDialog: TipPopupDialog by lazy(LazyThreadSafetyMode.NONE) {
        TipPopupDialog(requireContext(), ::tapTipPopupDialog)
    }

    var mOrderType: String? = null    //订单类型

    /**
     * The callback receives the chosen order type, stores it and reloads, so the filter applies
     * from the next refresh onward.
     */
    private val mReserveFilterDialog: ReserveFilterDialog by lazy(LazyThreadSafetyMode.NONE) {
        ReserveFilterDialog(requireContext()) {
            mOrderType = it
            loadData()
        }
    }

    /**
     * Touching the lazy dialogs here creates them if they were never shown, then dismisses them so
     * they do not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mTipPopupDialog.dismissDialog()
        mReserveFilterDialog.dismissDialog()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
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

    override fun getLayoutId(): Int {
        return R.layout.fragment_grabbed
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        // The non-null assertion throws if the fragment is not attached to an activity at this
        // point.
        mTransferWorkViewModel = ViewModelProviders.of(activity!!).get(TransferWorkViewModel::class.java)
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        mGrabbedAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (position >= adapter.data.size) return@setOnItemChildClickListener
            val data = adapter.data[position] as WorkInfoBean
            mWorkInfoBean = data

            //预约时间转换为 还车预约时间转换距现在间隔剩多少时间
            var minuteTime = TimeUtils.getMinuteTime(data.acceptEndTime)

            // Skips reconfiguring when the dialog is already up, so a second tap cannot overwrite
            // its content.
            if (!mTipPopupDialog.isShowing) {
                mTipPopupDialog.setTipType(4)
                // An empty remaining-time string is treated as an expired order: only a single
                // confirm button is shown, and that button's callback is what reaches
                // tapTipPopupDialog.
                if (minuteTime.isNotEmpty()) {
                    mTipPopupDialog.setTipsContent(
                        "抢单后点击还车网点中的“去调车”预约车辆，" +
                                "${minuteTime}后不预约车辆则工单取消并扣分。"
                    )
                    mTipPopupDialog.setBtnContent(
                        getString(R.string.dialog_cancel),
                        getString(R.string.grab_order)
                    )
                } else {
                    mTipPopupDialog.setTipsContent("该订单已过期，请刷新页面")
                    mTipPopupDialog.showSingleBtn(getString(R.string.dialog_sure))
                }
                mTipPopupDialog.show()
            }
        }
    }

    override fun showLoading(tips: String) {
        mLoadingDialog?.setLoadingTips(tips)
        mLoadingDialog?.show()
    }

    override fun dismissLoading() {
        mLoadingDialog?.dismissDialog()
    }

    /**
     * Any running refresh is finished first so autoRefresh can start a new one, which fires
     * onRefresh and so requests a "refresh" page.
     */
    override fun loadData() {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.finishRefresh()
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.autoRefresh()
    }

    // 初始化列表
    private fun initRecyclerView() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mGrabbedAdapter
    }

    // 初始化适配器
    private fun initAdapter() {
        mGrabbedAdapter.bindToRecyclerView(view!!.findViewById(R.id.recycler_view))
        mGrabbedAdapter.openLoadAnimation(2)
    }

    private fun initRefreshLayout() {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // 刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // setNoMoreData(false) clears the exhausted footer state, so load-more works again
                // after an earlier last page.
                if (isAdded && context != null) {
                    refreshLayout.setNoMoreData(false)
                    getGrabList("refresh")
                }
            }

            // 加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Only the tag is passed; no page number is sent from here.
                getGrabList("more")
            }
        })
    }

    // 订阅状态流
    private fun startObserve() {
        // Uses the fragment as lifecycle owner, so updates arrive only while it is started.
        mTransferWorkViewModel?.mTransferWorkState?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getXMLString(it.resId))
                is LoadedState -> dismissLoading()
                is TransferWorkViewModel.GrabListState -> setWorkInfo(it.method, it.workList)
                is TransferWorkViewModel.GrabDestineOrderState -> {
                    activity?.toast("操作成功")
                    // The row is removed before navigating; both steps read mWorkInfoBean, which
                    // still holds the grabbed item.
                    refreshGrabList()   // 刷新列表
                    goToReturnParking() // 跳转还车流程
                }
                is ErrorState -> {
                    val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    refreshLayout.initRefreshLayoutStatus()
                    // Ends load-more immediately as failed, without marking the list as having no
                    // more data, so the user can retry.
                    refreshLayout.finishLoadMore(0, false, false)
                    activity?.toast(it.errorMsg)
                }
            }
        })
    }

    // 还车预约
    private fun grabDestineOrder() {
        mWorkInfoBean?.let {
            mTransferWorkViewModel?.grabDestineOrder(it.parkingOrderNo, it.orderNo)
        }
    }

    // 获取抢作业列表
    private fun getGrabList(method: String) {
        // A null order type is sent as an empty string.
        mTransferWorkViewModel?.getGrabList(method, mOrderType ?: "")
    }

    // 设置列表信息
    private fun setWorkInfo(method: String, workInfo: GrabWorkInfoBean?) {
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // When the page has a list, a refresh replaces everything and load-more appends. Without a
        // list, a refresh clears the rows and load-more only stops its indicator.
        if (workInfo?.list != null) {
            if (method == "refresh") {
                refreshLayout.finishRefresh()
                mDataList.clear()
                mDataList.addAll(workInfo.list!!)
                mGrabbedAdapter.replaceData(mDataList)
            } else {
                refreshLayout.finishLoadMore()
                mGrabbedAdapter.addData(workInfo.list!!)
            }
        } else {
            if (method == "refresh") {
                refreshLayout.finishRefresh()
                mDataList.clear()
                mGrabbedAdapter.replaceData(mDataList)
            } else {
                refreshLayout.finishLoadMore()
            }
        }
        // Both gestures are re-enabled after every result, and the check below may then mark
        // load-more as exhausted.
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // Marks no more data when the list is missing, empty or flagged as the last page; e.g. a
        // refresh that returns 0 rows shows an empty list with load-more already ended.
        if (workInfo?.list == null || workInfo.lastPage || workInfo.list!!.size == 0) {
            refreshLayout.finishLoadMore(0, true, true)
        }
    }

    // 点击提示弹框
    private fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // cancel is false only for the confirm button; the dialog type is ignored.
        if (!cancel) {
            grabDestineOrder()
        }
    }

    // 跳转到还车行程
    private fun goToReturnParking() {
        // Nothing is opened if no row was tapped.
        val workInfoBean = mWorkInfoBean ?: return
        activity?.let {
            // Null order numbers become empty strings, while carId and parkingId are passed as
            // they are.
            val pairs = arrayOf(
                "carId" to workInfoBean.carId,
                "parkingId" to workInfoBean.parkingId,
                "parkingOrderNo" to (workInfoBean.parkingOrderNo ?: ""),
                "orderNo" to (workInfoBean.orderNo ?: "")
            )
            val intent = Intent(it, ReturnParkingActivity::class.java)
            for (pair in pairs) {
                intent.putExtra(pair.first, pair.second)
            }
            it.startActivity(intent)
        }
    }

    // 刷新抢单列表
    private fun refreshGrabList() {
        val position = if (mWorkInfoBean == null) {
            -1
        } else {
            // indexOf returns the first entry equal to the tapped item, or -1 when it came from a
            // load-more page.
            mDataList.indexOf(mWorkInfoBean!!)
        }
        // 加载更多的数据不在 mDataList 中，找不到时不移除
        if (position < 0) return
        // Removes at the same index from both the backing list and the adapter, which relies on
        // the refresh rows holding the adapter's first positions in the same order.
        mDataList.removeAt(position)
        mGrabbedAdapter.remove(position)
    }

    private fun initLiveDataBus(){
        LiveDataBus.get().with("busKey", StringBusState::class.java)
                .observe(this, Observer {
                    // "workStart", "workEnd" and "refreshGrabList" all trigger the same reload;
                    // other keys and null events are ignored.
                    when (it?.key) {
                        "workStart" -> {
                            loadData()
                        }
                        "workEnd" -> {
                            loadData()
                        }
                        "refreshGrabList" -> {
                            loadData()
                        }
                        "showReserveFilterDialog" -> {
                            mReserveFilterDialog.show()
                            // Preselects the current order type, or an empty one when none has
                            // been chosen yet.
                            mReserveFilterDialog.setSelectedType(mOrderType ?: "")
                        }
                    }
                })
    }
}
