/*
 * Shows one parking site's details and its car list, loaded by site id through NearViewModel each
 * time the screen resumes. Replies come back as states on mNearSate: site info fills the header,
 * collect toggle and car list, and a car search result chooses the next page. Tapping a car asks
 * the view model to search that car. Depending on the reply's jumpPage, the screen opens a car
 * detail page, broadcasts a rescue message and closes related pages, or opens a taking or rescuing
 * page. Collect replies arrive over LiveDataBus and update the collect toggle only while this
 * screen is in the foreground.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.NearParkingCarListAdapter
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.isForeground
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.sendCollectMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setCollectStatus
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
import com.fenviren.dj.dalvivo_check_control.ui.main.collect.view.CollectListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.SearchCarInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingOrderBean
import com.fenviren.dj.dalvivo_check_control.ui.main.near.viewmodel.NearViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import kotlinx.android.synthetic.main.activity_near_parking_detail.*

/**
 * @description 网点详情页
 */
class NearParkingDetailActivity: BaseMVVMActivity<NearViewModel>() {
    // Site id read from the "parkingId" intent extra; it is the only key used to load this page.
    private val mParkingId: String by extraDelegate("parkingId", "")
    // Summary for the site-data page, built in setNearParkingData; until the first load it stays
    // null, so tv_transfer clicks do nothing.
    private var mParkingData: NearParkingOrderBean.ParkingData? = null
    // Backing list for item clicks: the clicked position indexes into this list. It is cleared in
    // onPause and refilled on each load.
    private val mCarList: MutableList<NearParkingInfo.CarInfo> = ArrayList()
    // Created on first use with no initial data; LazyThreadSafetyMode.NONE skips locking, and here
    // it is touched only from UI callbacks.
    private val mCarListAdapter: NearParkingCarListAdapter by lazy(LazyThreadSafetyMode.NONE) { NearParkingCarListAdapter(this, null) }

    override fun getLayoutId(): Int = R.layout.activity_near_parking_detail

    override fun providerVMClass(): Class<NearViewModel> = NearViewModel::class.java

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initRecycleView()
    }

    override fun initData() {
        super.initData()
        tv_title.text = getString(R.string.near_parking_detail)
        tv_transfer.text = "网点数据"
        // Hidden until a loaded site says parkingDataButton is true.
        tv_transfer.visibility = View.GONE
        // Registers the collect-reply observer once, when the page sets up its data.
        initLiveDataBus()
    }

    override fun initListener() {
        super.initListener()
        tv_transfer.clickWithTrigger {
            setUMEvent("网点详情", "网点数据", "点击")
            // The summary is sent as JSON under the "parkingName" extra to
            // NearParkingOrderActivity.
            mParkingData?.let {
                val parkingJsonStr: String = GsonUtils.toJson(it)
                val intent = Intent(this, NearParkingOrderActivity::class.java)
                intent.putExtra("parkingName", parkingJsonStr)
                startActivity(intent)
            }
        }
        tv_collect.clickWithTrigger {
            setUMEvent("网点详情", "附近网点详情收藏", "点击")
            // tv_collect holds the site id as its tag, set in setNearParkingData; the reply to
            // this request is handled in initLiveDataBus, not here.
            tv_collect.sendCollectMsg()
        }
        mCarListAdapter.setOnItemClickListener { _, _, i ->
            setUMEvent("网点详情", "附近网点详情车辆列表", "点击")
            // Avoids indexing an empty list, for example after onPause has cleared it.
            if (mCarList.size == 0) return@setOnItemClickListener
            val carId = mCarList[i].carId
            searchCarInfo(carId)
        }
    }

    override fun loadData() {
        // Also called from onResume, so the details are fetched again on every return to this
        // page.
        getNearParkingDetail()
    }

    override fun startObserve() {
        super.startObserve()
        // Each state from the view model is routed: loading shows or hides the dialog, site info
        // fills the page, a search result picks the next page, and errors show a toast.
        mViewModel?.mNearSate?.observe(this, Observer { state ->
            when (state) {
                is LoadingState -> showLoading(getString(state.resId))
                is LoadedState -> dismissLoading()
                is NearViewModel.NearParkingInfoState -> setNearParkingData(state.parkingInfo)
                is NearViewModel.SearchCarInfoState -> handleSearchResultData(state.searchCarInfo)
                is ErrorState -> toast(state.errorMsg)
            }
        })
    }

    private fun initRecycleView() {
        recycler_view_car_list.layoutManager = LinearLayoutManager(this)
        recycler_view_car_list.adapter = mCarListAdapter
    }

    /**
     * @description 获取网点详情
     */
    private fun getNearParkingDetail() {
        mViewModel?.getNearParkingDetail(mParkingId)
    }

    private fun setNearParkingData(parkingInfo: NearParkingInfo) {
        // Only an explicit true shows the button; false or null hide it.
        tv_transfer.visibility = if (parkingInfo.parkingDataButton == true) View.VISIBLE else View.GONE
        tv_parking_type.setTypeText(parkingInfo.parkingKindName)
        tv_parking_name.text = parkingInfo.parkingName
        // The pair (used places, total places) is turned by getCarCount into two counts shown as
        // used places and over-parked cars; both are cut to Int for display.
        val (useParkPlaceCount, superCount) = Pair(parkingInfo.useParkPlaceCount, parkingInfo.parkPlaceCount).getCarCount()
        // Null low-power or low-oil counts print as 0 and a null distance prints as empty.
        // Example: lowPower 2, lowOil null, counts 5 and 1, 8 places, superStopTop 3 gives "低电2 ·
        // 低油0 · 车位5/8 · 超停1/3 · ".
        tv_parking_space_info.text =
            "低电${parkingInfo.lowPower ?: 0} · 低油${parkingInfo.lowOil ?: 0} · 车位${useParkPlaceCount.toInt()}/${parkingInfo.parkPlaceCount} · 超停${superCount.toInt()}/${parkingInfo.superStopTop} · ${parkingInfo.distanceDesc ?: ""}"
        tv_collect.tag = parkingInfo.parkingId
        // A null collected flag is treated as not collected.
        tv_collect.setCollectStatus(parkingInfo.collected ?: false)
        // Cleared before refilling, so loading again on each resume does not duplicate cars.
        mCarList.clear()
        if (parkingInfo.carList == null) {
            mCarListAdapter.replaceData(mCarList)
        } else {
            mCarList.addAll(parkingInfo.carList!!)
            mCarListAdapter.replaceData(mCarList)
        }

        // The summary reuses the place and over-park counts but leaves out power, oil and
        // distance.
        mParkingData = NearParkingOrderBean.ParkingData(
            parkingInfo.parkingId,
            parkingInfo.parkingKindName, parkingInfo.parkingName,
            "车位${useParkPlaceCount.toInt()}/${parkingInfo.parkPlaceCount} · 超停${superCount.toInt()}/${parkingInfo.superStopTop}"
        )
    }

    override fun onPause() {
        super.onPause()
        // Emptied here and refilled by the load started in onResume.
        mCarList.clear()
        setUMPageEnd("网点详情")
    }

    override fun onResume() {
        super.onResume()
        setUMPageStart("网点详情")
        loadData()
    }

    /**
     * @description 搜索车辆位置
     */
    private fun searchCarInfo(carId: String) {
        mViewModel?.getSearchCarInfo(carId)
    }

    /**
     * @description 处理车辆位置搜索
     */
    private fun handleSearchResultData(searchCarInfo: SearchCarInfo) {
        // Only "4" and "3" have their own branches; any other value, including null, falls to the
        // taking or rescuing page.
        when (searchCarInfo.jumpPage) {
            "4" -> {
                // A null showType is passed as an empty taskType.
                val pairs: Array<Pair<String, String>> =
                    arrayOf(
                        Pair("carId", searchCarInfo.carId),
                        Pair("plateNumber", searchCarInfo.plateNum),
                        Pair("taskType", searchCarInfo.showType?.toString() ?: "")
                    )
                val intent = Intent(this, CarDetailActivity::class.java)
                for (pair in pairs) {
                    intent.putExtra(pair.first, pair.second)
                }
                startActivity(intent)
            }
            "3" -> {
                // The search result is broadcast as JSON under "nearRescueCar"; any exception is
                // ignored so the pages below are still closed.
                try {
                    // 救援车子信息
                    StringBusState("nearRescueCar", GsonUtils.toJson(searchCarInfo) ?: "").sendBusMsg()
                } catch (e: Exception) {
                }

                // 关闭相关页面
                AppManager.instance.finishActivity(NearParkingListActivity::class.java)
                AppManager.instance.finishActivity(SearchNearParkingActivity::class.java)
                AppManager.instance.finishActivity(SearchActivity::class.java)
                AppManager.instance.finishActivity(TakingCarActivity::class.java)
                AppManager.instance.finishActivity(CarDetailActivity::class.java)
                AppManager.instance.finishActivity(CollectListActivity::class.java)
                // This page finishes after the listed pages, so none of them stays open after the
                // rescue message.
                finish()
            }
            else -> {
                // With no task number the car goes to the taking page by carId; otherwise the
                // rescuing page opens by taskNo.
                if (searchCarInfo.taskNo.isNullOrEmpty()) {
                    // 去车子位置页
                    goToCarInfoPage(searchCarInfo.carId)
                } else {
                    // 去救援车子详情页
                    goToRescueCarInfoPage(searchCarInfo.taskNo!!)
                }
            }
        }
    }

    /** 去车子位置页 */
    private fun goToCarInfoPage(carId: String) {
        // Extras are set from a one-item array of key-value pairs.
        val pairs: Array<Pair<String, String>> = arrayOf(Pair("carId", carId))
        val intent = Intent(this, TakingCarActivity::class.java)
        for (pair in pairs) {
            intent.putExtra(pair.first, pair.second)
        }
        startActivity(intent)
    }

    /** 去救援车子详情页 */
    private fun goToRescueCarInfoPage(taskNo: String) {
        // Only the task number is passed; the rescuing page gets no car id.
        val pairs: Array<Pair<String, String>> = arrayOf(Pair("taskNo", taskNo))
        val intent = Intent(this, RescuingCarActivity::class.java)
        for (pair in pairs) {
            intent.putExtra(pair.first, pair.second)
        }
        startActivity(intent)
    }

    /** 监听收藏消息 */
    private fun initLiveDataBus() {
        LiveDataBus.get()
            .with("busKey", StringBusState::class.java)
            .observe(this, Observer {
                // Messages that are null or arrive while this page is not in the foreground are
                // dropped, so they never change its collect toggle.
                if (it != null && isForeground()) {
                    when (it.key) {
                        "collect" -> {
                            @Suppress("UNCHECKED_CAST")
                            val pairData = it.value as Pair<String, Any>
                            val result = pairData.second.toString()
                            // 界面刷新
                            when (pairData.first) {
                                "collectParking" -> {
                                    dismissLoading()
                                    toast(result)
                                    // Success is detected by the reply containing the
                                    // collect_success string; any other text only shows a toast
                                    // and leaves the toggle unchanged.
                                    if (result.contains(getString(R.string.collect_success)))
                                        tv_collect.setCollectStatus(true)
                                }
                                "cancelCollectParking" -> {
                                    dismissLoading()
                                    toast(result)
                                    // Likewise, only a reply containing cancel_collected_success
                                    // turns the toggle off.
                                    if (result.contains(getString(R.string.cancel_collected_success)))
                                        tv_collect.setCollectStatus(false)
                                }
                                else -> showLoading(result)
                            }
                        }
                    }
                }

            })
    }
}
