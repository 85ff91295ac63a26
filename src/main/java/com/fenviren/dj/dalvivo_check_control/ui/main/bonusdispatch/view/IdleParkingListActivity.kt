/*
 * Lists idle parking points for the parking ID passed in the extras and lets the user expand one
 * point to see its idle cars and reserve one. initData sets the title, sets up the list and calls
 * loadData, which asks the view model for the points. Results come back through the observed state
 * LiveData: a point list expands its first row, a car list fills the expanded row, and a
 * reservation opens the taking-car page. mExpendItemPosition links click handling and state
 * handling, because it records which row the next car list belongs to.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.IdleParkingAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.viewmodel.BonusDispatchViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity

/**
 * @description: 空闲网点、车辆列表页
 */
class IdleParkingListActivity : BaseMVVMActivity<BonusDispatchViewModel>() {


    // 网点ID
    private val mParkingId: String by extraDelegate("parkingId", "")

    // 当前展开的网点
    private var mExpendItemPosition: Int = -1

    /**
     * Created on first use with no data. The same instance serves the RecyclerView, the click
     * listener and every state handler.
     */
    private val mIdleParkingAdapter: IdleParkingAdapter by lazy {
        IdleParkingAdapter(this, null)
    }

    override fun providerVMClass(): Class<BonusDispatchViewModel> = BonusDispatchViewModel::class.java

    override fun getLayoutId(): Int = R.layout.activity_idle_parking_list

    override fun initView() {
        super.initView()

        initStatusBar(android.R.color.white)

    }

    override fun initData() {
        super.initData()

        // The transfer action in this layout is hidden on this screen.
        var mTvTransfer = findViewById<TextView>(R.id.tv_transfer)
        mTvTransfer.visibility = View.GONE

        var mTvTitle = findViewById<TextView>(R.id.tv_title)
        mTvTitle.text = "取车网点"

        initRecycleView()

        loadData()
    }

    override fun initListener() {
        super.initListener()

        mIdleParkingAdapter.setOnItemClickListener { adapter, _, position ->

            val data = adapter.data as MutableList<IdleParkingBean>

            // Ignores clicks with no matching point in the adapter data, so data[position] below
            // cannot go out of range.
            if (position >= data.size) {
                return@setOnItemClickListener
            }

            // Clicking the row that is already expanded collapses it: the position resets to -1
            // and the adapter is called without a car list. Any other row is recorded before its
            // cars are requested, because the car list handler places the cars at
            // mExpendItemPosition.
            if (mExpendItemPosition == position) {
                mExpendItemPosition = -1
                mIdleParkingAdapter.setIdleCarList(position)
            } else {
                mExpendItemPosition = position
                getIdleCarList(data[position].parkingId)
            }
        }
    }

    override fun loadData() {
        getIdleParkingList()
    }

    override fun startObserve() {
        super.startObserve()
        /**
         * 订阅UI 状态改变
         */
        mViewModel?.mBonusDispatchSate?.observe(this, Observer {
            // Null states are skipped.
            it?.let {
                when (it) {
                    is LoadingState -> showLoading(getString(it.resId))
                    is LoadedState -> dismissLoading()

                    /** --------------------------------业务处理 ---------------------------------- **/

                    is BonusDispatchViewModel.IdleParkingListState -> {
                        // Replaces the points and requests cars for the first point.
                        setIdleParkingList(it.parkingList)
                    }
                    is BonusDispatchViewModel.IdleCarListState -> {
                        // Fills the row at mExpendItemPosition with these cars.
                        setIdleCarList(it.carList)
                    }
                    is BonusDispatchViewModel.ReserveCarState -> {
                        toast("已生成分时段调度工单，请前往取车")
                        // Reservation succeeded, so the taking-car page opens for the reserved
                        // car.
                        goToTakingCarPage(it.carId)
                    }

                    /** --------------------------------错误信息 ---------------------------------- **/
                    is ErrorState -> {
                        // A failure clears the expanded row. The next click on any row then
                        // requests its cars instead of collapsing it.
                        mExpendItemPosition = -1
                        toast(it.errorMsg)
                    }
                }
            }
        })
    }

    private fun initRecycleView() {
        var recyclerView = findViewById<RecyclerView>(R.id.recycler_view_idle_parking)

        // A zero change duration makes a row redraw without a crossfade when it expands or
        // collapses.
        recyclerView.itemAnimator?.changeDuration = 0
        recyclerView.itemAnimator?.moveDuration = 300

        recyclerView.run {
            layoutManager = LinearLayoutManager(this@IdleParkingListActivity)
            adapter = mIdleParkingAdapter
        }
    }


    /**
     * 获取空闲网点列表
     */
    private fun getIdleParkingList() {
        mViewModel?.getIdleParkingList(mParkingId)
    }

    /**
     * 获取空闲车辆列表
     */
    private fun getIdleCarList(parkingId: String) {
        mViewModel?.getIdleCarList(parkingId)
    }

    /**
     * 预定车辆
     */
    private fun reserveCar(carId: String, parkingId: String) {
        mViewModel?.reserveCar(carId, parkingId)
    }

    /**
     * 设置空闲网点列表
     */
    private fun setIdleParkingList(parkingList: List<IdleParkingBean>?) {
        // A null list leaves the adapter's current points in place.
        parkingList?.apply {

            with(mIdleParkingAdapter) {
                replaceData(this@apply)
            }

            // With three points, for example, row 0 becomes the expanded row and a car request is
            // sent for the first point's parkingId.
            if (this.isNotEmpty()) {
                mExpendItemPosition = 0
                getIdleCarList(this[mExpendItemPosition].parkingId)
            }
        }
    }

    /**
     * 设置空余车辆列表
     */
    private fun setIdleCarList(carList: List<IdleCarBean>?) {
        // An empty or null list only adds a toast. The list is still passed to the adapter so the
        // expanded row is updated.
        if (carList == null || carList.isEmpty()) {
            toast("该网点暂无可预约车辆")
        }

        mIdleParkingAdapter.apply {
            setIdleCarList(mExpendItemPosition, carList)

            // The callback is registered again on every car list. It reserves the chosen car
            // together with this screen's mParkingId.
            reserveCarCallBack { carId ->
                reserveCar(carId, mParkingId)
            }
        }
    }

    /**
     * 跳转到取车页面
     */
    private fun goToTakingCarPage(carId: String) {
        // The bus message is sent before the new page starts. finish() then removes this list, so
        // Back does not return to it.
        StringBusState("carReserve").sendBusMsg()

        val intent = Intent(this, TakingCarActivity::class.java)
        intent.putExtra("carId", carId)
        intent.putExtra("fromIdleParkingList", "true")
        startActivity(intent)

        finish()
    }

}
