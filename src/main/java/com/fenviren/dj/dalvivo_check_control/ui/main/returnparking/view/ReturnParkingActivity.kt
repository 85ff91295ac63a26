/*
 * Shows one return parking lot on an AMap map, with an info panel and a button that moves on to
 * reserving a car. initData sets up the map (style, UI settings, location marker, camera from
 * saved coordinates) and then asks the view model for the lot detail by the parkingId extra. The
 * observer in startObserve turns each state into a loading dialog, its dismissal, a toast, or the
 * filled panel plus a map marker. The marker callback hides the chosen marker, shows a pop marker
 * in its place and starts a route search. The activity registers with AppManager when its data is
 * initialised, and on destroy it removes itself and clears the map.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.initLocationMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.initMapUISettings
import com.fenviren.dj.dalvivo_check_control.common.extra.setAMapStyle
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view.ReserveCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.viewmodel.ReturnParkingViewModel
import kotlinx.android.synthetic.main.activity_return_parking.*

class ReturnParkingActivity : BaseMVVMActivity<ReturnParkingViewModel>() {
    // Zoom level that initLocation applies on every call, whether or not a saved position exists.
    private val MAP_ZOOM_DEFAULT = 15F
    private val mCarId: String by extraDelegate("carId", "")
    // Sent to the view model as the key of the detail request.
    private val mParkingId: String by extraDelegate("parkingId", "")
    // This and mOrderNo are forwarded unchanged as extras to ReserveCarActivity.
    private val mParkingOrderNo: String by extraDelegate("parkingOrderNo", "")
    private val mOrderNo: String by extraDelegate("orderNo", "")
    private lateinit var mParkingBean: MapParkingBean
    // Set in initMapView from the map fragment; the detail branch of the observer reads it, so a
    // detail state must not arrive before initMapView has run.
    internal lateinit var mAMap: AMap
    internal var mFirstPopMarker: Marker? = null
    internal var mSecondPopMarker: Marker? = null
    // mFirstPopMarker is appended here each time getNearMarker runs, so the list grows by one per
    // handled marker.
    internal val mPopMarkerList : MutableList<Marker?> = mutableListOf()
    // Holds the original marker that getNearMarker hid, so it stays reachable while its pop marker
    // is shown.
    internal var mClickMarker: Marker? = null
    internal var mRouteResultListener: OnRouteResultListener? = null


    override fun providerVMClass(): Class<ReturnParkingViewModel> {
        return ReturnParkingViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_return_parking
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the registration made in initData before clearMap runs.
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
        tv_title.text = "查看还车点"

        // The map must be ready before loadData, because the detail result draws on mAMap.
        initMapView()
        loadData()
    }

    override fun initListener() {
        super.initListener()
        btn_go_shunting.clickWithTrigger {
            goToReserveCar(mParkingOrderNo, mOrderNo)
        }
    }

    override fun loadData() {
        getReturnParkingDetail()
    }

    override fun startObserve() {
        super.startObserve()
        // A null state is ignored rather than treated as an error.
        mViewModel?.mReturnParkingState?.observe(this, Observer { state ->
            state ?: return@Observer
            when (state) {
                is LoadingState -> showLoading(getString(state.resId))
                is LoadedState -> dismissLoading()
                is ReturnParkingViewModel.ReturnParkingDetailState -> {
                    // With no bean in the state, nothing is drawn and the panel stays hidden, as
                    // getReturnParkingDetail left it.
                    val parkingBean = state.mapParkingBean ?: return@Observer
                    setParkingInfo(parkingBean)
                    addParkingMarkers(mAMap, mutableListOf(parkingBean)) { nearMarker ->
                        this.getNearMarker(nearMarker)
                    }
                }
                is ErrorState -> toast(state.errorMsg)
            }
        })
    }

    // 初始化地图对象，加载地图
    private fun initMapView() {
        // The guard lets repeat calls reuse the existing map; style, settings and camera are still
        // reapplied each time.
        if (!::mAMap.isInitialized){
            val mapFragment = supportFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment
            mAMap = mapFragment.map
        }
        mAMap.setAMapStyle()
        mAMap.initMapUISettings()
        mAMap.initLocationMarker()
        mAMap.initLocation()
        setMarkerClickListener()
    }

    private fun AMap.initLocation() {
        val lat = PreferencesUtils.mLat
        // An empty saved latitude means no known position, so the camera is only zoomed and not
        // moved.
        if (lat.isNotEmpty()) {
            val latNum = lat.toDouble()
            val lngNum = PreferencesUtils.mLng.toDouble()
            this.animateCamera(
                    CameraUpdateFactory.newLatLng(
                            LatLng(latNum, lngNum)
                    )
            )
        }
        this.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT))
    }

    //设置marker点击事件
    private fun setMarkerClickListener() {
        // Returning true consumes the click, so the map does not open its default info window for
        // any marker.
        mAMap.setOnMarkerClickListener {
            // true 代表 不想让它弹窗
            true
        }
    }

    private fun getNearMarker(marker: Marker?) {
        marker ?: return
        // Any exception from marker or route handling is caught and dropped, leaving whatever was
        // set before it.
        try {
            mClickMarker = marker
            mClickMarker?.apply {
                isVisible = false
                mFirstPopMarker = this@ReturnParkingActivity.showPopMarker(mAMap, true, this)
                mPopMarkerList.add(mFirstPopMarker)
            }

            this.startSearchRoute(marker)
        } catch (e: Exception) {
        }
    }

    private fun getReturnParkingDetail() {
        // The panel stays hidden until a detail state fills it in setParkingInfo.
        ll_return_parking.visibility = View.GONE
        mViewModel?.getReturnParkingDetail(mParkingId)
    }

    private fun setParkingInfo(parkingBean: MapParkingBean) {
        ll_return_parking.visibility = View.VISIBLE
        tv_parking_type.setTypeText(parkingBean.parkingKind.toString())
        tv_parking_name.text = parkingBean.parkingName
        // Null used or total place counts become 0 before getCarCount. For example, if it returns
        // (3.0, 1.0) with parkPlaceCount 10 and superStopTop 2, the text reads 车位3/10 · 超停1/2.
        val carCount =
                Pair(parkingBean.useParkPlaceCount?: 0, parkingBean.parkPlaceCount?: 0).getCarCount()
        val parkInfoString = "车位${carCount.first.toInt()}/${parkingBean.parkPlaceCount} · " +
                "超停${carCount.second.toInt()}/${parkingBean.superStopTop}"
        tv_parking_space_info.text = parkInfoString
    }

    private fun goToReserveCar(parkingOrderNo: String, orderNo: String) {
        // The flag is set before the next activity starts, so ReserveCarActivity can read it as
        // soon as it launches.
        ReserveCarActivity.mInReserveCar = true
        val intent = Intent(this, ReserveCarActivity::class.java)
        arrayOf(
                "parkingOrderNo" to parkingOrderNo,
                "orderNo" to orderNo
        ).forEach { intent.putExtra(it.first, it.second) }
        startActivity(intent)
        // Finishing here removes this screen from the back stack once the reservation screen
        // opens.
        this@ReturnParkingActivity.finish()
    }
}
