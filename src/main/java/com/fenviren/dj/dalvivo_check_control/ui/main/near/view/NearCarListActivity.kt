/*
 * Shows a paged, pull-to-refresh list of nearby cars, filtered by an energy type picked in a
 * dialog, and routes a tapped car to another screen based on a search result. Every resume or
 * filter change calls loadData, which starts an auto refresh; the refresh listener then asks
 * NearViewModel for the "refresh" page, and scrolling asks for the "more" page. NearViewModel
 * replies through the single mNearSate LiveData, and startObserve routes each state to the list, a
 * loading dialog or a toast. A tap sends the car's carId to the view model, and the returned
 * SearchCarInfo decides which screen opens.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NearCarListAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearCarListBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearCarListBean.NearCarDetail
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NearCarFilterDialog

@Suppress("DEPRECATION")
class NearCarListActivity : BaseMVVMActivity<NearViewModel>() {

    /**
     * Refilled on each refresh; load-more pages go straight to the adapter and are never added to
     * this list.
     */
    private val mCarList = mutableListOf<NearCarDetail>()
    private val mNearCarListAdapter by lazy { NearCarListAdapter(this, null) }
    /**
     * Created on first access; the dialog reports the chosen type through
     * nearCarFilterDialogCallback.
     */
    private val mNearCarFilterDialog by lazy(LazyThreadSafetyMode.NONE) { NearCarFilterDialog(this, ::nearCarFilterDialogCallback) }
    /**
     * Starts empty until the dialog reports a type, is sent with every list request, and is
     * preselected whenever the dialog opens.
     */
    private var mEnergyType: String = ""


    override fun providerVMClass(): Class<NearViewModel> = NearViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_near_car_list

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy property here builds the dialog even if it was never shown.
        mNearCarFilterDialog.dismissDialog()
    }

    override fun onPause() {
        super.onPause()
        // Only this list is cleared; the adapter keeps its rows until the refresh started by
        // onResume replaces them.
        mCarList.clear()
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from the first page, so the list is current after returning from a
        // detail screen.
        loadData()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)

        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.near_car_list)

        val tvTransfer: TextView = findViewById(R.id.tv_transfer)
        tvTransfer.text = "筛选"

        // initRecyclerView must run before initAdapter, because the adapter binds to the same
        // RecyclerView.
        initRecyclerView()
        initAdapter()
        initRefreshLayout()
    }

    override fun initData() {
        super.initData()

    }

    override fun initListener() {
        super.initListener()

        mNearCarListAdapter.setOnItemClickListener { adapter, _, position ->
            val nearCarDetailList = adapter.data as MutableList<NearCarDetail?>
            if (nearCarDetailList.isNotEmpty()) {
                // This guards against a position the adapter reports beyond its current data.
                if (position < nearCarDetailList.size) {
                    val nearCarDetail = nearCarDetailList[position]
                    nearCarDetail?.carId?.let { searchCarInfo(it) }
                }
            }
        }

        val tvTransfer: TextView = findViewById(R.id.tv_transfer)
        tvTransfer.clickWithTrigger {
            // 显示筛选框
            mNearCarFilterDialog.show()
            mNearCarFilterDialog.setSelectedType(mEnergyType)
        }

    }

    override fun loadData() {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        // This triggers the onRefresh listener set in initRefreshLayout, which then requests the
        // "refresh" page.
        refreshLayout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()
        // There is no observer while mViewModel is null, so no list, loading or error state
        // reaches this screen.
        mViewModel?.mNearSate?.observe(this, Observer { state ->
            when (state) {
                // Loading state
                is LoadingState -> {
                    showLoading(getString(state.resId))
                }

                // Loaded state
                is LoadedState -> dismissLoading()

                // 附近车辆的状态
                is NearViewModel.NearCarListState -> {
                    setNearCarInfo(state.method, state.carListBean)
                }

                // 搜索车辆的状态
                is NearViewModel.SearchCarInfoState -> {
                    handleSearchResultData(state.searchCarInfo)
                }

                // Error state
                is ErrorState -> {
                    toast(state.errorMsg)
                    // Only on error code -1 is the refresh layout reset and load-more ended as
                    // failed, without marking that no more data remains.
                    if (state.errorCode == -1) {
                        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
                        refreshLayout.initRefreshLayoutStatus()
                        refreshLayout.finishLoadMore(0, false, false)
                    }
                }
            }
        })
    }


    /**
     * 设置 RecyclerView
     */
    private fun initRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mNearCarListAdapter
    }

    /**
     * 设置 Adapter
     */
    private fun initAdapter() {
        mNearCarListAdapter.apply {
            bindToRecyclerView(findViewById(R.id.recycler_view))
            openLoadAnimation(2)
        }
    }

    /**
     * 设置 RefreshLayout
     */
    private fun initRefreshLayout() {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getNearCarList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // This clears an earlier no-more-data mark so that a new refresh can page again.
                refreshLayout.setNoMoreData(false)
                getNearCarList("refresh")
            }
        })
    }

    /**
     * 获取附近车辆
     */
    private fun getNearCarList(method: String) {
        // The method string is echoed back in NearCarListState, which lets setNearCarInfo choose
        // between replacing and appending rows.
        mViewModel?.getNearCarList(method, mEnergyType)
    }

    /**
     * For example, a "refresh" with 10 items replaces the rows with those 10, and a "more" with 5
     * appends 5. A null list on "more" changes no rows and only reaches the end check below.
     */
    private fun setNearCarInfo(method: String, nearCarListBean: NearCarListBean) {
        val refreshLayout: SmartRefreshLayout = findViewById(R.id.refresh_layout)
        if (nearCarListBean.list != null) {
            if ("refresh" == method) {
                refreshLayout.finishRefresh()
                mCarList.clear()
                mCarList.addAll(nearCarListBean.list!!)
                mNearCarListAdapter.replaceData(mCarList)
            } else {
                refreshLayout.finishLoadMore()
                mNearCarListAdapter.addData(nearCarListBean.list!!)
            }
        } else if ("refresh" == method) {
            refreshLayout.finishRefresh()
            mCarList.clear()
            mNearCarListAdapter.replaceData(mCarList)
        }

        // Both gestures are re-enabled after every response, whatever the method was.
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)

        // A last page, a null list or an empty list ends load-more with the no-more-data flag. So
        // a "more" page of 0 items appends nothing, and further scrolling stops.
        if (nearCarListBean.lastPage || nearCarListBean.list == null || nearCarListBean.list!!.size == 0) {
            refreshLayout.finishLoadMore(0, true, true)
        }
    }

    /**
     * 搜索车辆
     */
    private fun searchCarInfo(carId: String) {
        mViewModel?.getSearchCarInfo(carId)
    }

    /**
     * 处理搜索车辆返回的结果
     */
    private fun handleSearchResultData(searchCarInfo: SearchCarInfo) {
        // "4" opens CarDetailActivity with the car's id, plate and showType as text (empty when
        // null). "3" posts the result on the bus and closes this screen. Any other value opens
        // TakingCarActivity or RescuingCarActivity, depending on taskNo.
        when (searchCarInfo.jumpPage) {
            "4" -> {
                // 车况查看
                val intent = Intent(this, CarDetailActivity::class.java)
                intent.putExtra("carId", searchCarInfo.carId)
                intent.putExtra("plateNumber", searchCarInfo.plateNum)
                intent.putExtra("taskType", searchCarInfo.showType?.toString() ?: "")
                startActivity(intent)
            }
            "3" -> {
                // 救援
                try {
                    // A null JSON result is sent as an empty string; any exception is only
                    // printed, so both finish calls below still run.
                    val busState = StringBusState("nearRescueCar", GsonUtils.toJson(searchCarInfo) ?: "")
                    busState.sendBusMsg()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The AppManager closes SearchActivity as well as this activity, so both screens
                // leave the stack.
                AppManager.instance.finishActivity(SearchActivity::class.java)
                finish()
            }
            else -> {
                if (searchCarInfo.taskNo.isNullOrEmpty()) {
                    goToCarInfoPage(searchCarInfo.carId)
                } else {
                    // taskNo is non-null here because isNullOrEmpty returned false.
                    goToRescueCarInfoPage(searchCarInfo.taskNo!!)
                }
            }
        }
    }

    private fun goToCarInfoPage(carId: String?) {
        val intent = Intent(this, TakingCarActivity::class.java)
        // The carId is passed even when it is null.
        intent.putExtra("carId", carId)
        startActivity(intent)
    }

    private fun goToRescueCarInfoPage(taskNo: String) {
        val intent = Intent(this, RescuingCarActivity::class.java)
        intent.putExtra("taskNo", taskNo)
        startActivity(intent)
    }

    private fun nearCarFilterDialogCallback(type: String) {
        // The type is stored before loadData, so the refresh it starts sends the new filter.
        mEnergyType = type
        loadData()
    }


}
