/*
 * Shows order statistics for one parking site. The site arrives as JSON in an extra; it is parsed
 * to fill the header and store mParkingId, and then the view model is asked for orders. Results
 * come back through the mNearSate observer, which labels each entry by its position and passes the
 * list to a two-column grid adapter. loadData does nothing until setParkingInfo has set
 * mParkingId, so initData must parse the extra before any fetch.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NearParkingOrderAdapter
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingOrderBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView
import com.fenviren.dj.dalvivo_check_control.widget.SpaceItemDecoration

import kotlin.LazyThreadSafetyMode

class NearParkingOrderActivity : BaseMVVMActivity<NearViewModel>() {
    /**
     * The "parkingName" extra holds serialized ParkingData JSON. The empty default means a missing
     * extra skips loading altogether.
     */
    private val mParkingInfo: String by extraDelegate("parkingName", "")
    private var mParkingId: String? = null
    /**
     * Created with no data on first access. The lazy value uses no lock, and it is reached from
     * initRecyclerView and from the observer.
     */
    private val mNearParkingInfoAdapter: NearParkingOrderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        NearParkingOrderAdapter(this, null)
    }

    override fun providerVMClass(): Class<NearViewModel> {
        return NearViewModel::class.java
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        findViewById<TextView>(R.id.tv_title).text = "网点数据"
        findViewById<TextView>(R.id.tv_transfer).visibility = View.GONE

        initRecyclerView()
    }

    override fun initData() {
        super.initData()
        // Without the extra, mParkingId stays null and loadData silently does nothing.
        if (mParkingInfo.isNotEmpty()) {
            setParkingInfo(GsonUtils.fromJson(mParkingInfo))

            loadData()
        }
    }

    override fun loadData() {
        mParkingId?.run {
            getNearParkingOrder(this)
        }
    }

    override fun startObserve() {
        super.startObserve()
        // The loading state shows a message from its string resource, and the error state shows a
        // toast. The order state is the only one that changes the list.
        mViewModel?.mNearSate?.observe(this, Observer {
            when (it) {
                is LoadingState -> showLoading(getString(it.resId))
                is LoadedState -> dismissLoading()
                is NearViewModel.NearParkingOrderState -> setNearParkingOrderInfo(it.parkingOrderList)
                is ErrorState -> toast(it.errorMsg)
            }
        })
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recycler_view_info_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_view_info_list).addItemDecoration(SpaceItemDecoration())
        findViewById<RecyclerView>(R.id.recycler_view_info_list).adapter = mNearParkingInfoAdapter
    }


    private fun setParkingInfo(parkingData: NearParkingOrderBean.ParkingData) {
        // loadData depends on this id, so this method must run before any fetch.
        mParkingId = parkingData.parkingId
        findViewById<ParkingTypeTextView>(R.id.tv_parking_type).setTypeText(parkingData.parkingKindName)
        findViewById<TextView>(R.id.tv_parking_name).text = parkingData.parkingName
        findViewById<TextView>(R.id.tv_parking_space_info).text = parkingData.parkingSpace
    }

    private fun getNearParkingOrder(parkingId: String) {
        mViewModel?.getNearParkingOrder(parkingId)
    }

    private fun setNearParkingOrderInfo(parkingOrderList: List<NearParkingOrderBean>) {
        // Labels are chosen by position, so the order of the list from the server matters. Indices
        // 0–5 show pickup and return counts, 6 shows daily and weekly cash, 7 shows only the daily
        // average, and 8 onward show a rate.
        parkingOrderList.forEachIndexed { index, nearParkingOrderBean ->
            when (index) {
                in 0..5 -> {
                    nearParkingOrderBean.descOne = "取车"
                    // Counts are shown as doubles: pickedOrders 3 becomes "3.0", and null becomes
                    // "0.0".
                    nearParkingOrderBean.descOneValue = (nearParkingOrderBean.pickedOrders ?: 0).toDouble().toString()
                    nearParkingOrderBean.descTwo = "还车"
                    nearParkingOrderBean.descTwoValue = (nearParkingOrderBean.returnOrders ?: 0).toDouble().toString()
                }
                6 -> {
                    nearParkingOrderBean.descOne = "每日"
                    nearParkingOrderBean.descOneValue = (nearParkingOrderBean.dayCash ?: 0).toDouble().toString()
                    nearParkingOrderBean.descTwo = "每周"
                    nearParkingOrderBean.descTwoValue = (nearParkingOrderBean.weekCash ?: 0).toDouble().toString()
                }
                7 -> {
                    nearParkingOrderBean.descOne = "每日"
                    nearParkingOrderBean.descOneValue = (nearParkingOrderBean.parkingDayAvgCash ?: 0.0).toDouble().toString()
                    // Both parts of the second pair are blanked to empty strings here.
                    nearParkingOrderBean.descTwo = ""
                    nearParkingOrderBean.descTwoValue = ""
                }
                else -> {
                    nearParkingOrderBean.descOne = "占比"
                    nearParkingOrderBean.descOneValue = nearParkingOrderBean.orderRate ?: ""
                    // Only descTwo is nulled, so descTwoValue keeps whatever value the bean
                    // already held.
                    nearParkingOrderBean.descTwo = null
                }
            }
        }
        // The beans were changed in place above, so the adapter receives the same list with its
        // labels filled in.
        mNearParkingInfoAdapter.replaceData(parkingOrderList)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_near_parking_order
    }
}
