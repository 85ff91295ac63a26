/*
 * Shows a paged list of charging stations for one operator and lets the user start a
 * scan-to-charge flow. initData registers the activity with AppManager, wires the recycler view,
 * adapter and refresh layout, then calls loadData. Its autoRefresh fires onRefresh, which asks the
 * view model for the "refresh" page, and pulling up past the end asks for "more". Results arrive
 * through the view model's mChargingSate LiveData, and setChargingStationInfo either replaces or
 * appends the adapter data depending on the method string in the state. The scan button opens a
 * brand filter dialog, whose callback launches CaptureImplActivity.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.ChargingStationAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initRefreshLayoutStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.capture.view.CaptureImplActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingStationBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.viewmodel.ChargingViewModel
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ChargeBrandFilterDialog
import kotlinx.android.synthetic.main.activity_charing_station.*

class ChargingStationActivity : BaseMVVMActivity<ChargingViewModel>() {

    override fun providerVMClass(): Class<ChargingViewModel> = ChargingViewModel::class.java

    override fun onDestroy() {
        super.onDestroy()
        // Reading the lazy property here builds the dialog if it was never opened, so this call
        // runs whether or not the user pressed the scan button.
        mChargeBrandFilterDialog.dismissDialog()
        AppManager.instance.finishActivity(this)
    }

    // Each value comes from extraDelegate under the given key, with the second argument as its
    // default; the remind flag is kept as a string, defaulting to "false".
    val mCarId by extraDelegate("carId", "")
    val mPlateNum by extraDelegate("plateNumber", "")
    private val mOperatorId by extraDelegate("operatorId", "")
    val mOpenChargingRemind by extraDelegate("openChargingRemind", "false")
    val mWorkNo by extraDelegate("workNo", "")

    private val mDataList = mutableListOf<ChargingStationBean.ChargingStationInfo>()

    private val mAdapter by lazy {
        ChargingStationAdapter(this, null)
    }

    private val mChargeBrandFilterDialog by lazy {
        // The callback's argument is the value chosen in the dialog, forwarded as "companyCode"
        // together with the four values this activity received.
        ChargeBrandFilterDialog(this) {
            val intent = Intent(this, CaptureImplActivity::class.java)
            arrayOf(
                "carId" to mCarId,
                "plateNumber" to mPlateNum,
                "openChargingRemind" to mOpenChargingRemind,
                "workNo" to mWorkNo,
                "companyCode" to it
            ).forEach { pair -> intent.putExtra(pair.first, pair.second) }
            startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        tv_title.text = getString(R.string.charging_station)
        tv_transfer.visibility = View.GONE

        initRecyclerView()
        initAdapter()
        initRefreshLayout()

        loadData()
    }

    override fun initListener() {
        super.initListener()
        btn_scan_code_charging.clickWithTrigger {
            mChargeBrandFilterDialog.show()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_charing_station

    // Both gestures are enabled before autoRefresh, which drives the same onRefresh path as a
    // manual pull.
    override fun loadData() {
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        refresh_layout.autoRefresh()
    }

    override fun startObserve() {
        super.startObserve()

        // A null state is ignored. Loading and loaded states only toggle the loading dialog, and
        // list data arrives separately in ChargingStationState.
        mViewModel?.mChargingSate?.observe(this, Observer {
            when (it) {
                null -> return@Observer
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }
                is LoadedState -> {
                    dismissLoading()
                }
                is ChargingViewModel.ChargingStationState -> {
                    setChargingStationInfo(it.chargingStationBean, it.method)
                }
                is ErrorState -> {
                    // initRefreshLayoutStatus resets the refresh layout after a failed request,
                    // and the current list is left unchanged.
                    toast(it.errorMsg)
                    refresh_layout.initRefreshLayoutStatus()
                }
            }
        })
    }


    private fun initRecyclerView() {
        recycler_view.run {
            layoutManager = LinearLayoutManager(this@ChargingStationActivity)
            adapter = mAdapter
        }
    }

    private fun initAdapter() {
        mAdapter.run {
            bindToRecyclerView(recycler_view)
            openLoadAnimation(2)
        }
    }

    private fun initRefreshLayout() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getChargingStationList("more")
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the no-more-data mark set by an earlier last page, so paging can resume
                // after a fresh refresh.
                refreshLayout.setNoMoreData(false)
                getChargingStationList("refresh")
            }
        })
    }

    private fun getChargingStationList(method: String) {
        // setChargingStationInfo later branches on the method carried back in
        // ChargingStationState.
        mViewModel?.getChargingStationList(mOperatorId, method)
    }

    private fun setChargingStationInfo(chargingStationBean: ChargingStationBean, method: String) {
        val dataList = chargingStationBean.list
        // For example, a refresh returning 10 items replaces whatever was shown with those 10. A
        // following "more" returning 10 appends them, giving 20 rows.
        if ("refresh" == method) {
            refresh_layout.finishRefresh()
            mDataList.clear()
            mDataList.addAll(dataList)
            mAdapter.replaceData(dataList)
        } else {
            refresh_layout.finishLoadMore()
            mAdapter.addData(dataList)
        }
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)
        //没有更多数据了
        if (chargingStationBean.lastPage || dataList.size == 0) {
            // Runs when the page is marked last or comes back empty. It ends loading with no delay
            // and sets no-more-data, so further pulls up send no request until onRefresh clears
            // the mark.
            refresh_layout.finishLoadMore(0, true, true)

        }
    }

}
