/*
 * Shows a pageable list of nearby parking stations, with pull-to-refresh, load-more, a work-type
 * filter drawer, a navigation dialog and collect/uncollect actions. Each resume starts an
 * automatic refresh: the refresh listener asks NearViewModel for a page, and the observed
 * NearParkingListState comes back to setNearParkingInfo, which fills mParkingList and the adapter
 * together. The method string "refresh" or "more" goes out with the request and comes back in the
 * state, so each page knows whether to replace or append. Collect clicks record the row in
 * mCollectPosition; the result arrives later through LiveDataBus and updates that row.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.arch.lifecycle.Observer
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.amap.api.maps.model.LatLng
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NearParkingListAdapter
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.isForeground
import com.fenviren.dj.dalvivo_check_control.common.extra.sendCollectMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel.MapParkingState
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel.NearParkingListState
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import kotlinx.android.synthetic.main.activity_near_parking_list.*

class NearParkingListActivity : BaseMVVMActivity<NearViewModel>() {

    override fun providerVMClass(): Class<NearViewModel> = NearViewModel::class.java


    // Work-type filter sent with every list request; when it is non-null and non-empty, loadData
    // colours the search button differently.
    internal var mWorkTypeArray: Array<String>? = null
    internal val mWorkTypeList = mutableListOf<WorkTypeEnum>()
    internal val mSelectedSet = hashSetOf<String>()
    internal val mSelectedList = hashSetOf<Int>()

    // Removes the activity from AppManager, which registered it in initData.
    override fun onDestroy() {
        super.onDestroy()
        mNavigationDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        // The list is emptied on pause because onResume always reloads it from the first page.
        mParkingList.clear()
        mNearParkingListAdapter.replaceData(mParkingList)
        setUMPageEnd("附近网点")
    }

    override fun onResume() {
        super.onResume()
        setUMPageStart("附近网点")
        loadData()
    }

    override fun getLayoutId(): Int = R.layout.activity_near_parking_list

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.transparent, view_bar_header)
        tv_title.text = getString(R.string.near_parking_list)
        tv_transfer.text = "搜索"
        // Swiping cannot open the filter drawer; when it does open, onDrawerOpened fills in the
        // filter data.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        //工作筛选组件
        initWorkFilterAdapter()
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        //工作筛选点击监听
        initWorkFilterListener()
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerOpened(drawerView: View) {
                //工作筛选布局展示
                initWorkFilterData()
            }
        })
        tv_transfer.clickWithTrigger {
            startActivity<SearchNearParkingActivity>()
        }
        // Position is checked against the adapter's data size, and rows with a null parkingId open
        // nothing.
        mNearParkingListAdapter.setOnItemClickListener { adapter, view, position ->
            @Suppress("UNCHECKED_CAST")
            val mData = adapter.data as MutableList<NearParkingListBean?>
            if (position >= mData.size) return@setOnItemClickListener
            val parkingId = mData[position]?.parkingId
            if (parkingId != null) {
                startActivity<NearParkingDetailActivity>("parkingId" to parkingId)
            }
        }
        mNearParkingListAdapter.setOnItemChildClickListener { adapter, view, position ->
            @Suppress("UNCHECKED_CAST")
            val mData = adapter.data as MutableList<NearParkingListBean?>
            if (position >= mData.size) return@setOnItemChildClickListener
            // Any child view other than btn_collect opens navigation; missing coordinates fall
            // back to 0.0, and the dialog is shown only when the station has a name.
            when {
                view.id != R.id.btn_collect -> {
                    val parkingAddress = mData[position]?.parkingName
                    val parkingLatLng = LatLng(mData[position]?.getELat() ?: 0.0, mData[position]?.getELon() ?: 0.0)
                    initOutNavData(parkingAddress, parkingLatLng)
                    if (parkingAddress != null) mNavigationDialog.show()
                }
                else -> {
                    // Remembered so the collect result from the bus can update this row; a new
                    // list request clears it.
                    mCollectPosition = position
                    (view as TextView).sendCollectMsg()
                    setUMEvent("附近网点", "附近网点收藏", "点击")
                }
            }
        }
    }

    // Shows whether a work filter is active by colouring the search button, then starts an
    // automatic refresh; its onRefresh loads page one.
    override fun loadData() {
        if (mWorkTypeArray != null && mWorkTypeArray!!.isNotEmpty()) {
            tv_transfer.setTextColor(ContextCompat.getColor(this, R.color.c6034FF))
        } else {
            tv_transfer.setTextColor(ContextCompat.getColor(this, R.color.c272828))
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    private val mNearParkingListAdapter: NearParkingListAdapter by lazy {
        NearParkingListAdapter(this, null)
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mNearParkingListAdapter
    }

    private fun initAdapter() {
        mNearParkingListAdapter.bindToRecyclerView(recycler_view)
        mNearParkingListAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN)
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                refreshLayout.setNoMoreData(false)
                getNearParkingList("refresh")
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //上拉加载
                getNearParkingList("more")
            }
        })
    }

    private val mParkingList = mutableListOf<NearParkingListBean>()

    private var mCollectPosition: Int? = null
    // method is "refresh" or "more" and is returned unchanged in NearParkingListState.method.
    // Clearing mCollectPosition means a collect reply that arrives after a reload updates no row.
    internal fun getNearParkingList(method: String) {
        mCollectPosition = null
        mViewModel?.getNearParkingList(method, mWorkTypeArray)
    }

    // On "refresh" a non-null list replaces all rows, and a null list empties them. On any other
    // method, rows are appended. mParkingList is kept in the same order as the adapter data, so
    // its indices match adapter positions, which the collect handler relies on.
    private fun setNearParkingInfo(method: String, parkingList: MutableList<NearParkingListBean>?) {
        if (parkingList != null) {
            if ("refresh" == method) {
                refresh_layout.finishRefresh()
                mParkingList.clear()
                mParkingList.addAll(parkingList)
                mNearParkingListAdapter.replaceData(mParkingList)
            } else {
                refresh_layout.finishLoadMore()
                mParkingList.addAll(parkingList)
                mNearParkingListAdapter.addData(parkingList)
            }
        } else {
            if ("refresh" == method) {
                mParkingList.clear()
                mNearParkingListAdapter.replaceData(mParkingList)
                refresh_layout.finishRefresh()
            } else
                refresh_layout.finishLoadMore()
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        // A null or empty page ends loading with no more data. For example, a refresh that returns
        // 0 items shows an empty list with the no-more footer at once, and load-more stays off
        // until the next refresh resets it.
        if (null == parkingList || parkingList.size == 0) {
            refresh_layout.finishLoadMore(0, true, true)
        }
    }

    // Built on first use without synchronisation. onDestroy also touches it, so it is created
    // there if it was never shown.
    private val mNavigationDialog by lazy(LazyThreadSafetyMode.NONE) {
        NavigationDialog(this)
    }

    // Without a station name the dialog is not initialised or shown; with no stored current
    // position the distance counts as 0.
    private fun initOutNavData(parkingAddress: String?, parkingLatLng: LatLng) {
        // Without a station name the dialog is not re-initialised (nor shown); with no stored
        // current position the distance counts as 0.
        if (parkingAddress != null) {
            val lineDistance = distanceFromStoredPosition(parkingLatLng)
            // Strictly greater than NAV_TYPE_DISTANCE picks driving, so a distance equal to the
            // limit (or 0 with no stored position) picks walking.
            val navType = if (lineDistance > NAV_TYPE_DISTANCE) {
                NavigationDialog.DRIVING
            } else {
                NavigationDialog.WALKING
            }
            mNavigationDialog.initData(parkingLatLng, navType, parkingAddress)
        }
    }

    // Routes each ViewModel state to the UI: loading dialogs, list pages and error toasts.
    // MapParkingState is ignored on this page.
    override fun startObserve() {
        super.startObserve()
        mViewModel?.mNearSate?.observe(this@NearParkingListActivity, Observer {
            it?.let {
                when (it) {
                    is LoadingState -> {
                        showLoading(getString(it.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is NearParkingListState -> {//获取附近网点
                        setNearParkingInfo(it.method, it.parkingList)
                    }
                    is MapParkingState -> {//地图
                    }
                    is ErrorState -> {//appError
                        toast(it.errorMsg)
                        // Only error code -1 resets the refresh layout through
                        // initRefreshLayoutStatus; other errors just show the toast.
                        if (it.errorCode == -1) {
                            refresh_layout.initRefreshLayoutStatus()
                        }
                    }
                }
            }
        })
    }

    private fun initLiveDataBus() {
        // Listens on the shared "busKey" channel and handles only the "collect" key. The
        // foreground check keeps this page from reacting to collect results meant for other pages
        // that observe the same bus.
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this@NearParkingListActivity, Observer {
            when (it?.key) {
                "collect" -> {
                    //只处理当前页面的收藏或取消收藏
                    if (!isForeground()) return@Observer
                    @Suppress("UNCHECKED_CAST")
                    val collectMsg = (it.value as Pair<String, Any>)
                    val showStr = collectMsg.second.toString()
                    when (collectMsg.first) {
                        "collectParking" -> {//收藏网点
                            dismissLoading()
                            toast(showStr)
                            // Success is detected by the message containing the success string
                            // resource. Any other message is only shown as a toast, and the row
                            // keeps its state.
                            if (showStr.contains(getString(R.string.collect_success))) {//收藏成功
                                mCollectPosition?.let { position ->
                                    if (mParkingList.isNotEmpty()) {
                                        mParkingList[position]?.collected = true
                                        mNearParkingListAdapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                        "cancelCollectParking" -> {//取消收藏网点
                            dismissLoading()
                            toast(showStr)
                            // Same flow as collecting, but it needs the cancel-success text and
                            // marks the row as not collected.
                            if (showStr.contains(getString(R.string.cancel_collected_success))) {
                                mCollectPosition?.let { position ->
                                    if (mParkingList.isNotEmpty()) {
                                        mParkingList[position]?.collected = false
                                        mNearParkingListAdapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                        else -> showLoading(showStr)
                    }
                }
                else -> {

                }
            }
        })
    }

}
