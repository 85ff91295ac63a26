/*
 * Shows reward parking sites on an AMap map, lets the user select one, shows its details and
 * creates a bonus dispatch that sends the car to it. initData registers a bus listener, sets up
 * the map and then asks the view model for sites near mParkingId. startObserve routes each view
 * model state: site lists become markers, detail results fill the info panel, and a created
 * dispatch is broadcast before the screen closes. Marker taps and getNearMarker both go through
 * clickMarker, which records the site id that the button later sends with mCarId. Selection state
 * lives in mClickMarker, mFirstPopMarker and mPopMarkerList, and the clear helpers reset it before
 * each new selection.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.view

import android.arch.lifecycle.Observer
import android.support.v4.content.ContextCompat
import android.view.View

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.initLocationMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.initMapUISettings
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setAMapStyle
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerAnimationUtils
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.viewmodel.RewardParkingViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.viewmodel.RewardParkingViewModel.CreateBonusDispatchState
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.viewmodel.RewardParkingViewModel.ParkingInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.viewmodel.RewardParkingViewModel.RewardParkingMapState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import kotlinx.android.synthetic.main.activity_reward_parking.*

/**
 * 还车网点页面
 */
class RewardParkingActivity : BaseMVVMActivity<RewardParkingViewModel>() {

    // Reading this before initMapView assigns it throws, and the observer and getNearMarker both
    // read it directly.
    internal lateinit var mAMap: AMap

    // initLocation applies this zoom level whether or not a saved position exists.
    private val MAP_ZOOM_DEFAULT = 15.0f
    // This is the bubble marker drawn for the current selection; it is also appended to
    // mPopMarkerList so it can be cleared later.
    internal var mFirstPopMarker: Marker? = null
    internal var mSecondPopMarker: Marker? = null

    // 点击的Marker
    internal var mClickMarker: Marker? = null

    // Marker点击以后的弹出窗口
    internal val mPopMarkerList: MutableList<Marker?> = ArrayList()
    // This holds the last selected site; setParkingInfo reads bonusCarNum and bonusScore from it
    // and shows 0 while it is null.
    private var mParkingBean: MapParkingBean? = null

    // mCarId is sent when a dispatch is created, and mParkingId is sent with the site list
    // request.
    private val mCarId          by extraDelegate("carId", "")
    private val mParkingId      by extraDelegate("parkingId", "")
    // This stays empty until clickMarker runs, and createBonusDispatch sends whatever value it
    // holds.
    private var mReturnCarParkingId = ""

    override fun providerVMClass() = RewardParkingViewModel::class.java

    override fun getLayoutId() = R.layout.activity_reward_parking

    // 路径规划
    internal var mRouteResultListener: OnRouteResultListener? = null

    // This pairs with the addActivity call in initData, so AppManager stops tracking the page once
    // it is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
        clearMap()
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        tv_transfer.visibility = View.GONE
        tv_title.text = "查看缺车网点"
        // The map is set up before loadData, so mAMap already exists when the site list state
        // arrives.
        initLiveDataBus()
        initMapView()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        btn_set_return_parking.clickWithTrigger { createBonusDispatch() }
    }

    override fun loadData() {
        getRewardParkingMap()
    }

    override fun startObserve() {
        super.startObserve()
        // A null state is ignored, and every other state maps to exactly one UI action.
        mViewModel?.mRewardParkingState?.observe(this, Observer {
            it?.let { state ->
                when (state) {
                    is LoadingState -> showLoading(getString(state.resId))
                    is LoadedState -> dismissLoading()
                    is RewardParkingMapState -> addParkingMarkers(mAMap, state.parkingList, this::getNearMarker)
                    is CreateBonusDispatchState -> {
                        // The "carReserve" message goes out before finish so that other bus
                        // observers learn a dispatch was created.
                        StringBusState("carReserve").sendBusMsg()
                        // 创建调度成功，发送通知后关闭页面
                        finish()
                    }
                    is ParkingInfoState -> {
                        // This is the answer to the getParkingDetail request made by clickMarker.
                        setParkingInfo(state.parkingInfo)
                    }
                    is ErrorState -> toast(state.errorMsg)
                }
            }
        })
    }

    /**
     * 初始化地图
     */
    private fun initMapView() {
        // The isInitialized check keeps repeat calls from replacing an existing map; the fragment
        // must be a TextureSupportMapFragment or the cast throws.
        if (!this::mAMap.isInitialized) {
            mAMap = (supportFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment).map
        }
        mAMap.setAMapStyle()
        mAMap.initMapUISettings()
        mAMap.initLocationMarker()
        initLocation(mAMap)
        setAMapClickListener(mAMap)
    }

    /**
     * 设置地图显示经纬度
     */
    private fun initLocation(aMap: AMap) {
        // The camera is centred only when a latitude is saved, and mLng must then parse as a
        // double too. With an empty mLat the position is left unchanged but the zoom still becomes
        // 15.
        if (PreferencesUtils.mLat.isNotEmpty()) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())))
        }
        aMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT))
    }

    /**
     * 设定监听
     */
    private fun setAMapClickListener(aMap: AMap) {
        // Taps on empty map space do nothing.
        aMap.setOnMapClickListener {

        }

        // The info panel stays hidden until a new ParkingInfoState arrives. Returning true marks
        // the click as handled.
        aMap.setOnMarkerClickListener { clickedMarker ->
            ll_reward_parking.visibility = View.GONE
            // 点击的不是第二个弹出Marker时重新选中
            if (mSecondPopMarker != clickedMarker) {
                // 之前点击的Marker恢复动画
                MarkerAnimationUtils.setAddMarkerAnimation(mClickMarker)
                // 清除之前点击的Marker
                recycleClickMarker()
                // 清除路径
                clearRoute()
                // 清除弹出的Marker
                clearPopMarker()
                mClickMarker = clickedMarker
                // 隐藏点击的Marker
                clickedMarker.isVisible = false
                // 显示弹出的Marker
                mFirstPopMarker = showPopMarker(aMap, true, clickedMarker)

                // clearPopMarker removes markers through this list, so a bubble left out of it
                // would stay on the map.
                mPopMarkerList.add(mFirstPopMarker)
                // 开始规划路线
                startSearchRoute(clickedMarker)
            }
            // The marker title holds the site as JSON. It is parsed even when the clicked marker
            // is mSecondPopMarker, and a null title skips the update.
            clickedMarker.title?.let {
                clickMarker(GsonUtils.fromJson(it, MapParkingBean::class.java))
            }
            true
        }
    }

    /**
     * 选中传入的网点Marker
     */
    private fun getNearMarker(marker: Marker?){
        // addParkingMarkers may pass null, and then nothing is selected.
        marker ?: return
        // Any exception, for example from parsing the title, ends the selection silently. Any
        // steps that ran before the exception stay applied.
        try {
            clickMarker(GsonUtils.fromJson(marker.title, MapParkingBean::class.java))
            mClickMarker = marker
            mClickMarker?.let {
                it.isVisible = false
                //创建普通气泡
                mFirstPopMarker = showPopMarker(mAMap, true, it)
                mPopMarkerList.add(mFirstPopMarker)
            }
            startSearchRoute(marker)
        }catch (e:Exception){

        }

    }

    /**
     * 点击Marker更新UI
     */
    private fun clickMarker(parkingBean: MapParkingBean) {
        // The stored id is what the return button later submits, and the detail request fills the
        // panel through ParkingInfoState.
        mParkingBean = parkingBean
        mReturnCarParkingId = parkingBean.parkingId
        getParkingDetail(parkingBean.parkingId)
    }

    /**
     * 获取奖励网点
     */
    private fun getRewardParkingMap() {
        mViewModel?.getRewardParkingMap(mParkingId)
    }

    /**
     * 创建奖励工单
     */
    private fun createBonusDispatch() {
        mViewModel?.createBonusDispatch(mCarId, mReturnCarParkingId)
    }

    /**
     * 获取网点详情
     */
    private fun getParkingDetail(parkingId: String) {
        mViewModel?.getParkingDetail(parkingId)
    }

    /**
     * 设置停车场信息
     */
    private fun setParkingInfo(parkingInfo: ParkingInfo) {
        ll_reward_parking.visibility = View.VISIBLE

        tv_parking_type.setTypeText(parkingInfo.parkingKindName)
        tv_parking_name.text = parkingInfo.parkingName
        // With bonusCarNum 3 and parkPlaceCount 20 this reads "缺车3 · 车位X/20", where X is the first
        // value that getCarCount returns for the used and total place counts.
        tv_parking_space_info.text = "缺车${mParkingBean?.bonusCarNum ?: 0} · 车位" + Pair(parkingInfo.useParkPlaceCount, parkingInfo.parkPlaceCount).getCarCount().first + "/" + parkingInfo.parkPlaceCount

        // With bonusScore 5 this gives "5工分", and that substring is coloured with R.color.cff5a1f
        // inside the tip sentence.
        val score = "${mParkingBean?.bonusScore ?: 0}工分"
        val tips = setSpecifiedTextColor("奖励还车点，此处还车可得${score}奖励", score, ContextCompat.getColor(this, R.color.cff5a1f))
        tv_reward_tips.text = tips
    }

    private fun initLiveDataBus() {
        // This observer is tied to this activity's lifecycle; only the "closeReward" key closes
        // the page, and any other key is ignored.
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this, Observer {
            when (it?.key) {
                "closeReward" -> finish()
            }
        })
    }
}
