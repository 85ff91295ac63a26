/*
 * Shows the user's collected parkings in a pull-to-refresh list, with a side drawer for filtering
 * them by work type. Each resume calls loadData, which auto-refreshes the layout; onRefresh then
 * asks the view model for the list, and the state it posts is observed in startObserve and written
 * into both mParkingList and the adapter. Tapping a row opens the parking detail screen. A child
 * view either sends a collect message, remembering the row in mCollectPosition, or opens the
 * navigation dialog. The reply to a collect message comes back on the LiveDataBus, and a
 * successful cancel removes that remembered row from both lists.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.collect.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CollectListAdapter
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.isForeground
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.sendCollectMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.collect.viewmodel.CollectListViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import kotlinx.android.synthetic.main.activity_collect_list.*

class CollectListActivity : BaseMVVMActivity<CollectListViewModel>() {

    // Created with no data; rows arrive only through replaceData and leave through remove.
    private val mCollectListAdapter: CollectListAdapter by lazy { CollectListAdapter(this, null) }
    // Built on first access without synchronization; in this class it is touched only from
    // lifecycle and UI callbacks.
    private val mNavigationDialog: NavigationDialog by lazy(LazyThreadSafetyMode.NONE) { NavigationDialog(this) }
    // Index of the row whose collect toggle was tapped last. getCollectParkingList clears it
    // before each reload so an old index is not applied to a new list.
    private var mCollectPosition: Int? = null
    // Passed to the view model as the filter on each refresh; loadData also picks the filter
    // label's colour by whether it holds any entries.
    internal var mWorkTypeArray: Array<String>? = null
    internal val mWorkTypeList: MutableList<WorkTypeEnum> = arrayListOf()
    internal val mSelectedSet = HashSet<String>()
    internal val mSelectedList = HashSet<Int>()

    override fun providerVMClass(): Class<CollectListViewModel> = CollectListViewModel::class.java

    // Removes this activity from the AppManager registry that initData added it to.
    override fun onDestroy() {
        super.onDestroy()
        mNavigationDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    override fun onPause() {
        super.onPause()
        setUMPageEnd("我的收藏")
    }

    // Reloading on every resume keeps the list current after returning from another screen or
    // after bus messages dropped while in the background.
    override fun onResume() {
        super.onResume()
        setUMPageStart("我的收藏")

        loadData()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.transparent, view_bar_header)
        tv_title.text = getString(R.string.user_collect)
        tv_transfer.text = getString(R.string.work_filter)

        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    // Registers the activity with AppManager; onDestroy undoes this.
    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        initWorkFilterAdapter()
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        initWorkFilterListener()
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                //用于监听DrawerLayout显示状态改变的时候
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                //用于监听DrawerLayout滑动时候的回调
            }

            override fun onDrawerClosed(drawerView: View) {
                //用于监听DrawerLayout关闭的时候
            }

            // Filter data is rebuilt each time the drawer opens, not once at start.
            override fun onDrawerOpened(drawerView: View) {
                //用于监听DrawerLayout开启的时候
                initWorkFilterData()
            }

        })
        tv_transfer.clickWithTrigger {
            setUMEvent("我的收藏", "我的收藏按工单筛选", "点击")
            drawer_layout.openDrawer(GravityCompat.END)
        }
        mCollectListAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data as MutableList<MapParkingBean?>
            // Drops clicks whose position no longer matches the adapter data, for example after a
            // row was removed.
            if (data.size == 0 || position >= data.size) {
                return@setOnItemClickListener
            }
            // A row with a null parkingId does nothing on click.
            val parkingId = data[position]?.parkingId
            parkingId?.let {
                val intent = Intent(this@CollectListActivity, NearParkingDetailActivity::class.java)
                intent.putExtra("parkingId", it)
                startActivity(intent)
            }
        }
        mCollectListAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data as MutableList<MapParkingBean?>
            if (data.size == 0 || position >= data.size) {
                return@setOnItemChildClickListener
            }
            when (view.id) {
                // the collect toggle of the item
                2131296925 -> {
                    // Saved before the message is sent so the bus reply can find the row to
                    // delete.
                    mCollectPosition = position
                    (view as TextView).sendCollectMsg()
                    setUMEvent("我的收藏", "我的收藏取消收藏", "点击")
                }
                else -> {
                    // Missing coordinates fall back to 0.0 for both latitude and longitude.
                    initOutNavData(data[position]?.parkingName, LatLng(data[position]?.lat
                            ?: 0.0, data[position]?.lon ?: 0.0))
                    mNavigationDialog.show()
                    setUMEvent("我的收藏", "我的收藏导航", "点击")
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // An ErrorState also resets the refresh layout, so a failed fetch does not leave the
        // refresh indicator running.
        mViewModel?.mCollectSate?.observe(this, Observer {
            when (it) {
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }
                is LoadedState -> {
                    dismissLoading()
                }
                is CollectListViewModel.CollectParkingState -> {
                    setCollectParkingInfo(it.parkingList)
                }
                is ErrorState -> {
                    toast(it.errorMsg)
                    refresh_layout.initRefreshLayoutStatus()
                }
            }
        })
    }

    // Highlights the filter label when a filter is active, then triggers autoRefresh, whose
    // onRefresh callback does the actual fetch.
    override fun loadData() {
        if (!mWorkTypeArray.isNullOrEmpty()) {
            tv_transfer.setTextColor(ContextCompat.getColor(this, R.color.c6034FF))
        } else {
            tv_transfer.setTextColor(ContextCompat.getColor(this, R.color.c272828))
        }

        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.activity_collect_list

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = mCollectListAdapter
    }

    private fun initAdapter() {
        // Collected status is set on the adapter before it is bound to the RecyclerView.
        mCollectListAdapter.setCollectedStatus()
        mCollectListAdapter.bindToRecyclerView(recycler_view)
        mCollectListAdapter.openLoadAnimation(2)
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more finishes at once with no delay, reporting success and no more data,
                // because each refresh fetches the full list in one request.
                refreshLayout.finishLoadMore(0, true, true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the no-more-data flag left by onLoadMore so the footer resets for the new
                // list.
                refresh_layout.setNoMoreData(false)
                getCollectParkingList()
            }
        })
    }

    // Mirrors the adapter's rows index for index, so removeAt(position) here and
    // adapter.remove(position) drop the same parking.
    private val mParkingList: MutableList<MapParkingBean> = arrayListOf()
    private fun getCollectParkingList() {
        mCollectPosition = null
        mViewModel?.getCollectParkingList(mWorkTypeArray)
    }

    // Stops the refresh animation and replaces all rows. For example, five old rows and a reply
    // with three leave three; a null list leaves none.
    private fun setCollectParkingInfo(parkingList: List<MapParkingBean>?) {
        refresh_layout.finishRefresh()
        mParkingList.clear()
        parkingList?.let {
            mParkingList.addAll(it)
        }
        mCollectListAdapter.replaceData(mParkingList)
    }

    private fun initOutNavData(parkingAddress: String?, parkingLatLng: LatLng) {
        // Without a parking name, the dialog keeps its previous data and is still shown with it.
        if (parkingAddress == null) {
            return
        }
        // With no stored own position the distance counts as 0.
        val distance = distanceFromStoredPosition(parkingLatLng)
        // Chooses the travel mode by distance. A distance above NAV_TYPE_DISTANCE gives DRIVING; a
        // distance equal to it or below gives WALKING.
        val type = if (distance > NAV_TYPE_DISTANCE) {
            NavigationDialog.DRIVING
        } else {
            NavigationDialog.WALKING
        }
        mNavigationDialog.initData(parkingLatLng, type, parkingAddress)
    }

    private fun initLiveDataBus() {
        // Subscribes to the shared "busKey" channel for StringBusState messages, tied to this
        // activity's lifecycle.
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this, Observer {
            if (it == null || !isForeground()) {
                // 未在前台不更新UI
                return@Observer
            }
            when (it.key) {
                "collect" -> {
                    // Expects a Pair whose first item names the action and whose second item's
                    // text is used as the message; any other value type fails this cast.
                    val result = it.value as Pair<String, Any>
                    val message = result.second.toString()
                    when (result.first) {
                        "collectParking" -> {
                            // A collect reply only closes the loading dialog.
                            dismissLoading()
                        }
                        "cancelCollectParking" -> {
                            dismissLoading()
                            toast(message)
                            // Success is recognised by the message containing the cancel-success
                            // string resource, not by a status code.
                            if (message.contains(getString(R.string.cancel_collected_success))) {
                                // 取消收藏成功
                                mCollectPosition?.let { position ->
                                    if (mParkingList.size > 0) {
                                        // Removes the same index from the mirror list and from the
                                        // adapter so the two stay aligned.
                                        mParkingList.removeAt(position)
                                        mCollectListAdapter.remove(position)
                                    }
                                }
                            }
                        }
                        else -> {
                            // Any other action is treated as in progress, and its message becomes
                            // the loading dialog's text.
                            showLoading(message)
                        }
                    }
                }
            }
        })
    }
}
