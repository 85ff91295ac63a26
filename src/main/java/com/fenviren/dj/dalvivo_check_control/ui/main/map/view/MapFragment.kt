/*
 * Shows the home map of parkings and work orders and reacts to taps, location changes, view-model
 * states and bus messages. initView wires the map and sub-views; initListener hooks buttons;
 * startObserve turns each MapViewModel state into marker, panel or navigation updates;
 * initLiveDataBus lets other screens trigger reloads, searches and map-mode switches. Most loads
 * go through getParkingData, which picks filter arguments from mMapType and mWorkTypePair, while
 * clickMarker records the selected parking so later grab, rescue and work events can refresh its
 * detail. The view-model calls run in the background and their results come back as states to the
 * observer.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.view

import android.arch.lifecycle.Observer
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.CardView
import android.text.Html
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.adapter.CarListAdapter
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.isForeground
import com.fenviren.dj.dalvivo_check_control.common.extra.setAnimator
import com.fenviren.dj.dalvivo_check_control.common.extra.setCollectStatus
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.GrabCarState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.MapParkingState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.ParkingInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.PopWorkListState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.RescueInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.SearchCarInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.SearchParkingInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel.StartRescueState
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.view.RoutingTableActivity
import com.fenviren.dj.dalvivo_check_control.widget.MarqueeView
import com.fenviren.dj.dalvivo_check_control.widget.PopWorkLinearLayout
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog

class MapFragment : BaseMapFragment(), View.OnClickListener {

    companion object {
        /**
         * Distance threshold, in the units AMapUtils.calculateLineDistance returns, that decides
         * whether the location or search target is near enough to the camera centre to reload
         * parkings right away.
         */
        const val LOAD_DATA_DISTANCE = 3000

        /**
         * Created with no Looper argument, so it binds to the thread that first reads it; living
         * in the companion object, it is shared by every MapFragment instance.
         */
        internal val mTimerHandler by lazy { Handler() }
        /**
         * Once posted, it sends a "time" bus message and re-posts itself every 1000 ms, so it
         * keeps ticking until cancelTimerHandler removes it.
         */
        internal val mTimerRunnable = object : Runnable {
            override fun run() {
                StringBusState("time", "").sendBusMsg()
                mTimerHandler.postDelayed(this, 1000)
            }
        }
    }

    /*** 排车地图提示是否已被关闭 ***/
    private var mClickRowingTips = false
    /*** 工单地图提示是否已被关闭 ***/
    private var mClickYellowTips = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    /*** 当前点击的Parking ID ***/
    internal var mClickParkingId = ""
    /*** 当前点击的Parking 类型 ***/
    internal var mClickParkingKind = 0
    /*** 当前网点加奖车数 ***/
    internal var mBonusCarNum = 0
    /*** 当前网点供给类型 ***/
    internal var mParkingSupplyType = 0
    /*** 抢单车辆ID ***/
    internal var mGrabCarId: String? = null
    /*** 作业人员名称 ***/
    internal var mWorkUserName: String? = null

    /**
     * The view stubs are looked up lazily from the fragment view, so these must not be read before
     * onCreateView has produced that view.
     */
    internal val viewStubLeftPop by lazy { view!!.findViewById<ViewStub>(R.id.view_stub_left_pop) }
    /**
     * Being lazy and nullable, this caches whatever is found on first access, so it should be read
     * only after the left stub has been inflated; the same applies to rightContainer.
     */
    internal val leftContainer by lazy { view?.findViewById<PopWorkLinearLayout>(R.id.stub_root_left_pop) }
    internal val viewStubRightPop by lazy { view!!.findViewById<ViewStub>(R.id.view_stub_right_pop) }
    internal val rightContainer by lazy { view?.findViewById<PopWorkLinearLayout>(R.id.stub_root_right_pop) }
    internal val viewStubRescue by lazy { view!!.findViewById<ViewStub>(R.id.view_stub_rescue) }

    /**
     * Dialogs are built on first use with the fragment context; the tip and call dialogs route
     * their button callbacks back into tapTipPopupDialog and tapCallTipsDialog.
     */
    internal val mTipPopupDialog by lazy(mode = LazyThreadSafetyMode.NONE) { TipPopupDialog(requireContext(), { newUser, index -> tapTipPopupDialog(newUser, index) }) }
    internal val mCallTipsDialog by lazy(mode = LazyThreadSafetyMode.NONE) { CallTipsDialog(requireContext(), { show, desc -> tapCallTipsDialog(show, desc) }) }
    internal val mNavigationDialog by lazy(mode = LazyThreadSafetyMode.NONE) { NavigationDialog(requireContext()) }

    /**
     * Rotation animators for the two refresh icons, started and stopped through
     * startRefreshAnimation and cancelRefreshAnimation.
     */
    internal val mAnimator by lazy { view!!.findViewById<ImageView>(R.id.iv_refresh_map).setAnimator() }
    internal val mAnimatorPop by lazy { view!!.findViewById<ImageView>(R.id.iv_refresh_pop).setAnimator() }

    /*** 工单筛选条件：工单类型及是否显示工单数 ***/
    internal var mWorkTypePair: Pair<Array<String>, Boolean>? = null
    /**
     * Filter working sets; mWorkTypePair above is what getParkingData actually sends to the view
     * model.
     */
    internal val mWorkTypeList = mutableListOf<WorkTypeEnum>()
    internal val mSelectedSet = HashSet<String>()
    internal val mSelectedList = HashSet<Int>()

    /**
     * Backing list for the bottom-sheet car list; clickAMap empties it and pushes the empty list
     * to the adapter.
     */
    internal val mCarList = mutableListOf<ParkingInfo.CarInfo>()
    internal val mCarListAdapter by lazy(mode = LazyThreadSafetyMode.NONE) { CarListAdapter(requireContext(), null) }
    /**
     * Bottom sheet built on ll_bottom; its visibility also decides, in startObserve, which
     * panel-reset method runs after a load.
     */
    internal val mCarListBehavior by lazy { BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.ll_bottom)) }

    /**
     * Dismisses all three dialogs and stops the refresh animation and the shared timer, so no
     * dialog or tick outlives the view; reading each lazy dialog here creates it if it was never
     * shown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mTipPopupDialog.dismissDialog()
        mCallTipsDialog.dismissDialog()
        mNavigationDialog.dismissDialog()
        cancelRefreshAnimation()
        cancelTimerHandler()
    }

    /**
     * Reloads the pop-up work list each time the page becomes visible, then opens page tracking
     * with the same label that onPause closes.
     */
    override fun onResume() {
        super.onResume()
        getPopWorkData()
        setUMPageResume()
        setUMPageStart("首页-地图")
    }

    override fun onPause() {
        super.onPause()
        setUMPagePause()
        setUMPageEnd("首页-地图")
    }

    override fun providerVMClass(): Class<MapViewModel> = MapViewModel::class.java

    /**
     * mAMap must be assigned from the map child fragment before initAMap and the init helpers
     * below, since they work on it.
     */
    override fun initView() {
        activity?.window?.setDimAmount(0.0f)
        mAMap = (childFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment).map
        initAMap()
        // 初始化救援控件
        initRescueViewStub()
        // 初始化工单控件
        initWorkFilterView()
        // 添加工单气泡到地图上
        addWorkPopView()
        initLiveDataBus()

        // Tips card and routing-table icon start hidden; showWorkMap turns the card back on unless
        // the clean-supplier flag is set.
        view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.iv_routing_table).visibility = View.GONE

        if (!PreferencesUtils.mConfigCleanSupplierUser) {
            // Sets mMapType to the first entry of mMapTypeArray, the work-order map.
            showWorkMap()
        }

    }

    /**
     * Clears any existing markers before the car list is set up.
     */
    override fun initData() {
        super.initData()
        clearMap()
        initCarList()
    }

    /**
     * A tap on the empty map closes the current selection: empties the car list, collapses the
     * sheet and restores the parking panels.
     */
    override fun clickAMap() {
        super.clickAMap()
        mCarList.clear()
        mCarListAdapter.replaceData(mCarList)
        mCarListBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        loadParkingsSuccess()
    }

    override fun cancelTimerHandler() {
        super.cancelTimerHandler()
        mTimerHandler.removeCallbacks(mTimerRunnable)
    }

    override fun loadData() {
        if (PreferencesUtils.mLat.isNotEmpty()) {
            getParkingData(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
        }
    }


    override fun initListener() {
        super.initListener()
        initCameraChangeListener()
        initCarListListener()
        initRescueListener()
        initWorkFilterListener()

        view!!.findViewById<ImageView>(R.id.fl_filter).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.fl_location).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_refresh_map).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_routing_table).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // The grab button goes through clickWithTrigger rather than a plain listener, unlike the
        // buttons above.
        view!!.findViewById<FrameLayout>(R.id.fl_grab_order).clickWithTrigger {
            setUMEvent("首页-地图", "地图抢单", "点击")
            grabWork()
        }
    }


    /**
     * fl_filter_pop and iv_refresh_pop share branches with fl_filter and iv_refresh_map, so both
     * button sets behave the same.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_filter, R.id.fl_filter_pop -> {
                setUMEvent("首页-地图", "地图筛选器", "点击")
                initWorkFilterData(mWorkTypePair)
            }
            R.id.fl_location -> {
                setUMEvent("首页-地图", "定位（未选中网点）", "点击")
                // The location button clears mClickRefreshBtn while the refresh button sets it, so
                // later code can tell a manual refresh from a relocation.
                mClickRefreshBtn = false
                doLocation()
                getPopWorkData()
            }
            R.id.iv_refresh_map, R.id.iv_refresh_pop -> {
                setUMEvent("首页-地图", "刷新（选中网点之后）", "点击")
                StringBusState("refreshConfigData").sendBusMsg()
                mClickRefreshBtn = true
                doRefresh()
                getPopWorkData()
            }
            // Remembers which map's tips the user closed so showRowingMap keeps that card hidden
            // when switching back; the marquee is stopped only on the rowing map, where it runs.
            R.id.iv_close -> {
                if (mMapType == mMapTypeArray[1]) {
                    mClickRowingTips = true
                    view!!.findViewById<MarqueeView>(R.id.marquee_view).stop()
                } else {
                    mClickYellowTips = true
                }
                view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.GONE
            }

            R.id.iv_routing_table -> {
                setUMEvent("首页-地图", "排车表地图进入排车表", "点击")
                activity?.startActivity<RoutingTableActivity>()
            }
        }
    }

    /**
     * Three cases: on the rowing map no type filter is sent and the work count flag is false;
     * otherwise a null mWorkTypePair sends the current mShowWorkNum, and a set pair sends its
     * array and flag. For example a pair (types, true) first sets mShowWorkNum to true, so later
     * loads with no pair keep showing counts.
     */
    override fun getParkingData(lat: Double, lon: Double) {
        startRefreshAnimation()
        if (mMapType == mMapTypeArray[1]) {
            mViewModel?.getParkingList(lat, lon, null, false, mMapType)
        } else {
            if (mWorkTypePair == null) {
                mViewModel?.getParkingList(lat, lon, null, mShowWorkNum, mMapType)
            } else {
                mShowWorkNum = mWorkTypePair!!.second
                mViewModel?.getParkingList(lat, lon, mWorkTypePair!!.first, mWorkTypePair!!.second, mMapType)
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Single observer for all map states; each branch below maps one state class to UI work.
        mViewModel?.mMapSate?.observe(this, Observer {
            when {
                it is LoadingState -> showLoading(getXMLString(it.resId))
                it is LoadedState -> dismissLoading()
                it is MapParkingState -> {
                    // With the bottom panel gone the work-filter layout is restored, otherwise the
                    // parking layout; the refresh spinner then stops and markers are redrawn.
                    if (view!!.findViewById<LinearLayout>(R.id.ll_bottom).visibility == View.GONE) loadSuccessWithWorkFilter() else loadParkingsSuccess()
                    cancelRefreshAnimation()
                    addMarkersToMap(it.parkingList)
                }
                it is ParkingInfoState -> setParkingInfo(it.parkingInfo)
                it is RescueInfoState -> setRescueInfo(it.rescueInfo)
                // The distance is measured before the move, from the current camera target. A
                // result 2500 away is centred and reloaded around it; one 5000 away is only
                // centred.
                it is SearchParkingInfoState -> {
                    val info = it.parkingInfo
                    mClickGrabOrderBtn = true
                    if (AMapUtils.calculateLineDistance(LatLng(info.lat, info.lon), mAMap.cameraPosition.target) <= LOAD_DATA_DISTANCE) {
                        mAMap.moveMapToCenter(LatLng(info.lat, info.lon))
                        getParkingData(info.lat, info.lon)
                    } else {
                        mAMap.moveMapToCenter(LatLng(info.lat, info.lon))
                    }
                }
                it is SearchCarInfoState -> handleSearchResultData(it.searchCarInfo)
                // After a grab the selected parking detail is reloaded, the traffic message is
                // shown if present (a fixed success text otherwise), and the car page opens.
                it is GrabCarState -> {
                    getParkingDetail(mClickParkingId, mClickParkingKind)
                    val peccancyTraffic = it.grabCarBean?.peccancyTraffic
                    if (peccancyTraffic.isNullOrEmpty()) requireContext().toast("操作成功") else requireContext().toast(peccancyTraffic)
                    goToCarInfoPage(it.carId)
                }
                it is PopWorkListState -> handlePopWorkData(it.popWorkList)
                // Starting a rescue reloads parkings and opens the rescue page for the parking
                // that was last tapped.
                it is StartRescueState -> {
                    doRefresh()
                    goToRescueCarInfoPage(mClickParkingId)
                }
                // Panels are restored only when the error names a source; the spinner always stops
                // and the message is always shown.
                it is ErrorState -> {
                    if (it.source.isNotEmpty()) {
                        if (view!!.findViewById<LinearLayout>(R.id.ll_bottom).visibility == View.GONE) loadSuccessWithWorkFilter() else loadParkingsSuccess()
                    }
                    cancelRefreshAnimation()
                    requireContext().toast(it.errorMsg)
                }
            }
        })
    }

    /**
     * Stores the tapped parking so GrabCarState and the work bus events can refresh it later;
     * missing bonus or supply values become 0.
     */
    override fun clickMarker(parkingId: String, parkingKind: Int, bonusCarNum: Int?, parkingSupplyType: Int?) {
        mClickParkingId = parkingId
        mClickParkingKind = parkingKind
        mBonusCarNum = bonusCarNum ?: 0
        mParkingSupplyType = parkingSupplyType ?: 0
        mCarListBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        getParkingDetail(parkingId, parkingKind)
    }

    internal fun getPopWorkData() {
        mViewModel?.getPopWorkData()
    }

    /**
     * Kind 10 is routed to the rescue detail request; every other kind goes to the normal parking
     * detail.
     */
    private fun getParkingDetail(parkingId: String, parkingKind: Int) {
        if (parkingKind != 10) {
            mViewModel?.getParkingDetail(parkingId)
        } else {
            mViewModel?.getRescueDetail(parkingId)
        }
    }

    internal fun grabCar(carId: String, parkingId: String? = null) {
        mViewModel?.grabCar(carId, parkingId)
    }

    /**
     * A null car id does nothing.
     */
    internal fun startRescue(carId: String?) {
        carId?.let { mViewModel?.startRescue(carId) }
    }

    private fun doRefresh() {
        getParkingData(mCenterLatLng.latitude, mCenterLatLng.longitude)
    }

    /**
     * Asks for a city code first if none is stored, then relocates; parkings are reloaded only
     * when the stored location is within LOAD_DATA_DISTANCE of the camera centre.
     */
    private fun doLocation() {
        if (PreferencesUtils.mLocCityCode.isEmpty()) StringBusState("refreshCityCode").sendBusMsg()
        mAMap.initLocation()
        if (mDistance <= LOAD_DATA_DISTANCE) doRefresh()
    }

    /**
     * The grab flag is raised first. With no stored location it only relocates. Within range it
     * selects the nearby marker closest to the stored location, or, when none are listed, clears
     * the flag and reloads instead. Outside range it only relocates with the flag still set.
     */
    private fun grabWork() {
        mClickGrabOrderBtn = true
        if (PreferencesUtils.mLat.isEmpty()) {
            mAMap.initLocation()
        } else {
            val lat = PreferencesUtils.mLat.toDouble()
            val lon = PreferencesUtils.mLng.toDouble()
            val center = LatLng(lat, lon)
            if (mDistance <= LOAD_DATA_DISTANCE) {
                if (mNearMarkerList.isNotEmpty()) {
                    // Sorts all nearby markers by straight-line distance to the stored location
                    // and takes the closest; the isNotEmpty check keeps first() from throwing.
                    setNearMarker(mNearMarkerList.asSequence().sortedBy { AMapUtils.calculateLineDistance(it.position, center) }.first())
                } else {
                    mClickGrabOrderBtn = false
                    doRefresh()
                }
            }
            mAMap.initLocation()
        }
    }

    /*** 定位点与地图中心点的距离 ***/
    private val mDistance: Float
        get() {
            // An empty stored coordinate counts as 0.0, so with no location the distance is
            // measured from (0, 0) and is normally far above LOAD_DATA_DISTANCE, which stops
            // doLocation and grabWork from reloading.
            val lat = if (PreferencesUtils.mLat.isNotEmpty()) PreferencesUtils.mLat.toDouble() else 0.0
            val lon = if (PreferencesUtils.mLng.isNotEmpty()) PreferencesUtils.mLng.toDouble() else 0.0
            return AMapUtils.calculateLineDistance(LatLng(lat, lon), mAMap.cameraPosition.target)
        }


    /**
     * 默认状态下显示 工单图例
     */
    private fun showWorkMap() {
        view!!.findViewById<TextView>(R.id.tv_tips_desc).text = Html.fromHtml("<font color='#F58123'>黄色气泡</font>为有异常车辆的网点，请排查车辆问题")
        view!!.findViewById<TextView>(R.id.tv_tips_desc).visibility = View.VISIBLE
        view!!.findViewById<MarqueeView>(R.id.marquee_view).visibility = View.GONE
        view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.VISIBLE
        mMapType = mMapTypeArray[0]
    }

    /**
     * 切换排车地图/工单地图及对应的 tips 显示
     */
    private fun showRowingMap(switchState: Boolean) {
        // Stops any running marquee before switching, so the old tips do not keep scrolling under
        // the new mode.
        view!!.findViewById<MarqueeView>(R.id.marquee_view).stop()
        if (switchState) {
            // 显示跑马灯
            if (!mClickRowingTips) {
                val list = ArrayList<String>()
                list.add("<font color='#FF0000'>红色</font>气泡为缺车网点，<font color='#2F9EFF'>蓝色</font>为多车网点，数字为多/缺车数量")
                list.add("<font color='#FF0000'>三角气泡</font>为考核网点，请优先解决排车问题")
                view!!.findViewById<TextView>(R.id.tv_tips_desc).visibility = View.GONE
                view!!.findViewById<MarqueeView>(R.id.marquee_view).visibility = View.VISIBLE
                view!!.findViewById<MarqueeView>(R.id.marquee_view).startWithList(list)
                view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.VISIBLE
            } else {
                view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.GONE
            }
            // The rowing map shows the routing-table entry and hides both filter buttons, then
            // sets mMapType to the second entry of mMapTypeArray.
            view!!.findViewById<ImageView>(R.id.iv_routing_table).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.fl_filter).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.fl_filter_pop).visibility = View.GONE
            mMapType = mMapTypeArray[1]
        } else {
            // Same rule for the work map: the static tip text returns unless it was closed.
            if (!mClickYellowTips) {
                view!!.findViewById<TextView>(R.id.tv_tips_desc).text = Html.fromHtml("<font color='#F58123'>黄色气泡</font>为有异常车辆的网点，请排查车辆问题")
                view!!.findViewById<TextView>(R.id.tv_tips_desc).visibility = View.VISIBLE
                view!!.findViewById<MarqueeView>(R.id.marquee_view).visibility = View.GONE
                view!!.findViewById<MarqueeView>(R.id.marquee_view).stop()
                view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.VISIBLE
            } else {
                view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.GONE
            }
            view!!.findViewById<ImageView>(R.id.iv_routing_table).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.fl_filter).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.fl_filter_pop).visibility = View.VISIBLE
            mMapType = mMapTypeArray[0]
        }
        // An open work filter is closed on any switch, with its grab button, so it cannot apply to
        // the other map.
        if (view!!.findViewById<View>(R.id.view_work_filter).visibility == View.VISIBLE) {
            view!!.findViewById<ImageView>(R.id.fl_filter).isSelected = false
            view!!.findViewById<View>(R.id.view_work_filter).visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.fl_grab_order).visibility = View.GONE
        }
        // After switching, old markers are cleared and the view relocates; this counts as a
        // relocation, not a manual refresh.
        clearMap()
        mClickRefreshBtn = false
        doLocation()
    }


    /**
     * All bus messages arrive on the "busKey" channel and are dispatched by key; the casts below
     * assume each sender puts the matching value type and throw on anything else.
     */
    private fun initLiveDataBus() {
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this, Observer {
            it?.run {
                when (key) {
                    "changeCity" -> mAMap.initLocation()
                    "nearRescueCar" -> handleNearRescueCarData(value.toString())
                    "refreshMapRescue" -> {
                        // Restores the parking panel, clears markers and reloads around the camera
                        // centre.
                        loadParkingsSuccess()
                        clearMap()
                        doRefresh()
                    }
                    "workStart", "workEnd", "workCancel", "carReserve" -> {
                        // Work and reservation changes reload the selected parking only when one
                        // has been tapped.
                        if (mClickParkingId.isNotEmpty()) getParkingDetail(mClickParkingId, mClickParkingKind)
                    }
                    "pushMsg" -> getPopWorkData()
                    "carParkingSearchKey" -> {
                        // The Boolean picks the search kind: false searches a parking, replacing
                        // the type filter with a fixed pair whose flag is false and clearing the
                        // map; true searches a car.
                        val pair = this.value as Pair<Boolean, String>
                        if (!pair.first) {
                            mWorkTypePair = Pair(arrayOf(""), false)
                            loadParkingsSuccess()
                            clearMap()
                            mViewModel?.getSearchParkingDetail(pair.second)
                        } else {
                            mViewModel?.getSearchCarInfo(pair.second)
                        }
                    }
                    "collect" -> {
                        // The first value names the collect step and the second carries the
                        // message; dialogs and toasts appear only while the activity is in the
                        // foreground.
                        val pair = this.value as Pair<String, Any>
                        val message = pair.second.toString()
                        when (pair.first) {
                            "collectParking" -> {
                                if (activity?.isForeground() == true) {
                                    dismissLoading()
                                    requireContext().toast(message)
                                }
                                // The collect label is updated only when the message contains the
                                // success string, even if the page is in the background.
                                if (message.contains(getString(R.string.collect_success))) view!!.findViewById<TextView>(R.id.tv_collect).setCollectStatus(true)
                            }
                            "cancelCollectParking" -> {
                                if (activity?.isForeground() == true) {
                                    dismissLoading()
                                    requireContext().toast(message)
                                }
                                if (message.contains(getString(R.string.cancel_collected_success))) view!!.findViewById<TextView>(R.id.tv_collect).setCollectStatus(false)
                            }
                            else -> {
                                if (activity?.isForeground() == true) {
                                    // Any other step shows its message as a loading dialog.
                                    showLoading(message)
                                }
                            }
                        }
                    }
                    "showRowingMap" -> {
                        val switchState = this.value as Boolean
                        showRowingMap(switchState)
                    }
                    "CleanSupplierUser" -> {
                        initWorkFilterView()
                        // The filter view is rebuilt first, then clean-supplier users lose the
                        // tips card.
                        val cleanSupplierUser = this.value as Boolean
                        // 如果是清洁供应商 隐藏掉 小黄气泡文本框
                        if (cleanSupplierUser) view!!.findViewById<CardView>(R.id.card_view_tips).visibility = View.GONE
                    }
                }
            }
        })
    }
}
