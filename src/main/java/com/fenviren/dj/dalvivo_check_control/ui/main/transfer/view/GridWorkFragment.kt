/*
 * Shows a pull-to-refresh list of grid work orders that can be grabbed, using a
 * TransferWorkViewModel scoped to the host activity. Refresh and load-more gestures both request
 * the list filtered by the current grid type and name. The observed view-model state then replaces
 * the adapter data, reports a grab result, or resets the refresh layout on error. Tapping an
 * item's child view stores that item and asks the view model to grab it; on success the list
 * reloads and the parking list screen opens for it. Bus messages and the filter dialog callback
 * also trigger reloads.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.GridGrabAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseLazyLoadFragment
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.viewmodel.TransferWorkViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.GridFilterDialog

import kotlin.LazyThreadSafetyMode

class GridWorkFragment : BaseLazyLoadFragment() {

    private val mDataList = mutableListOf<GridWorkBean>()
    /**
     * Created on first access with no initial data, so that access must happen while the fragment
     * is attached to a context.
     */
    private val mGridGrabAdapter by lazy { GridGrabAdapter(requireContext(), null) }

    /**
     * The item last tapped; goToTakingParking reads it when a successful grab result arrives, so a
     * second tap before then changes which item is opened.
     */
    private var mWorkInfoBean: GridWorkBean? = null

    /**
     * Created on first use and handed gridFilterDialogCallback, which applies the chosen filter
     * and reloads.
     */
    private val mGridFilterDialog by lazy(LazyThreadSafetyMode.NONE) { GridFilterDialog(requireContext(), ::gridFilterDialogCallback) }

    /**
     * Both start empty, so the first request is sent with empty filter values until the dialog
     * callback sets them.
     */
    private var mSearchGridType: String = ""
    private var mGridName: String = ""

    private var mTransferWorkViewModel: TransferWorkViewModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_grabbed;
    }

    override fun initView() {
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        // Scoped to the activity, so other fragments of the same activity get the same view model;
        // activity!! throws if the fragment is detached.
        mTransferWorkViewModel = ViewModelProviders.of(activity!!).get(TransferWorkViewModel::class.java)
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        mGridGrabAdapter.setOnItemChildClickListener { adapter, _, position ->

            if (position >= adapter.data.size) {
                return@setOnItemChildClickListener
            }

            val itemData = adapter.data[position] as GridWorkBean

            mWorkInfoBean = itemData

            grabGridWork()
        }
    }

    override fun loadData() {
        // Ends any running refresh and re-enables both gestures; autoRefresh then fires onRefresh,
        // which issues the actual request.
        val rl = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        rl.finishRefresh()
        rl.setEnableRefresh(true)
        rl.setEnableLoadMore(true)
        rl.autoRefresh()
    }

    override fun showLoading(tips: String) {

    }

    override fun dismissLoading() {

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

    override fun onDestroyView() {
        super.onDestroyView()
        // Reading the lazy property here builds the dialog if it was never shown, just to dismiss
        // it.
        mGridFilterDialog.dismissDialog()
    }

    private fun initRecyclerView() {

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = mGridGrabAdapter
    }

    private fun initAdapter() {

        mGridGrabAdapter.bindToRecyclerView(view!!.findViewById(R.id.recycler_view))
        mGridGrabAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
    }

    private fun initRefreshLayout() {
        val rl = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        rl.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getGrabList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Load-more is marked exhausted before each refresh request; setWorkInfo sets the
                // same flag again once data arrives.
                refreshLayout.setNoMoreData(true)
                getGrabList("refresh")
            }
        })
    }

    /**
     * 观察数据变化
     */
    private fun startObserve() {
        // Observes only if initData has already set the view model; otherwise the safe call skips
        // observation without any error.
        mTransferWorkViewModel?.mTransferWorkState?.observe(this, Observer { state ->
            state?.let {

                when (state) {

                    is LoadingState -> showLoading(getXMLString(state.resId))

                    is LoadedState -> dismissLoading()

                    is TransferWorkViewModel.GridGrabListState -> setWorkInfo(state.workList)

                    is TransferWorkViewModel.GrabGridWorkState -> {
                        // Only true counts as success; any other result shows the failure toast.
                        when (state.result) {
                            true -> {
                                activity?.toast("抢单成功")
                                // The list reload comes before navigation, and mWorkInfoBean is
                                // still set, so the new screen gets the grabbed item's ids.
                                refreshGrabList()
                                goToTakingParking()
                            }
                            else -> activity?.toast("抢单失败")
                        }
                    }

                    is ErrorState -> {
                        val rl = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        rl.initRefreshLayoutStatus()
                        // No delay, load-more marked failed, and the no-more-data flag cleared so
                        // the user can retry.
                        rl.finishLoadMore(0, false, false)
                    }

                }
            }
        })
    }

    private fun grabGridWork() {
        // Does nothing when no item has been tapped yet.
        mWorkInfoBean?.let { bean ->
            mTransferWorkViewModel?.grabGridWork(bean.gridTaskNo)
        }
    }

    private fun getGrabList(method: String) {
        mTransferWorkViewModel?.getGridGrabList(mSearchGridType, mGridName)
    }

    private fun setWorkInfo(workList: List<GridWorkBean>?) {
        // Replaces the whole list on every response, so a load-more shows the same filtered list
        // again; a null list is shown as empty.
        val rl = view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        rl.finishRefresh()
        if (workList != null) {
            mGridGrabAdapter.replaceData(workList)
        } else {
            mGridGrabAdapter.replaceData(arrayListOf())
        }

        rl.setEnableRefresh(true)
        rl.setEnableLoadMore(true)
        // Marks load-more as successful but with no more data, so the footer stops offering more
        // after each response.
        rl.finishLoadMore(0, true, true)
    }

    private fun goToTakingParking() {
        // Navigation is skipped when no item is selected.
        val bean = mWorkInfoBean ?: return
        activity?.let { context ->
            val intent = Intent(context, GridWorkParkingListActivity::class.java)
            intent.putExtra("gridId", bean.fromChildGridId)
            intent.putExtra("gridTaskNo", bean.gridTaskNo)
            context.startActivity(intent)
        }
    }

    private fun refreshGrabList() {
        loadData()
    }

    internal fun gridFilterDialogCallback(gridType: String, key: String) {
        // Logs the search event before the new filter values are stored and the list reloads.
        setUMEvent("首页-调度工单", "网格搜索", "点击")
        mSearchGridType = gridType
        mGridName = key
        loadData()
    }

    private fun initLiveDataBus() {
        // Listens for string keys on the shared bus; four keys reload the list, and unknown keys
        // are ignored.
        LiveDataBus.get()
            .with("busKey", StringBusState::class.java)
            .observe(this, Observer { state ->

                when (state?.key) {
                    "workCancel" -> loadData()

                    "workServiceCancel" -> loadData()

                    "showGridFilterDialog" -> {
                        // The dialog is seeded with the current filter, so it reopens showing the
                        // last search.
                        mGridFilterDialog.initData(mSearchGridType, mGridName)
                        mGridFilterDialog.show()
                    }

                    "refreshGrabList" -> loadData()

                    "workEnd" -> loadData()
                }
            })
    }
}
