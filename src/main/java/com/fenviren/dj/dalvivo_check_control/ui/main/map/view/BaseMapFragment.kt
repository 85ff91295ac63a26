/*
 * Shows parking spots as markers on an AMap and manages the marker the user has selected, its
 * pop-up markers and a route to it from the stored location. initAMap sets up the map. Subclasses
 * load data through getParkingData and pass it to addMarkersToMap, which clears the map and adds
 * the markers. addParkingMarkers then calls back into getNearMarker and getMarkerList. Tapping a
 * marker, or calling setNearMarker, resets the old selection, shows a first pop-up and starts a
 * route search, and routeDistance swaps that pop-up for one that shows the distance. Each parking
 * marker's title holds a JSON MapParkingBean, which the methods parse to read its id and kind.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.view

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.fenviren.dj.dalvivo_check_control.common.extra.addParkingMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.addParkingMarkers
import com.fenviren.dj.dalvivo_check_control.common.extra.initLocationMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.initMapUISettings
import com.fenviren.dj.dalvivo_check_control.common.extra.initRoute
import com.fenviren.dj.dalvivo_check_control.common.extra.pairPoints
import com.fenviren.dj.dalvivo_check_control.common.extra.setAMapStyle
import com.fenviren.dj.dalvivo_check_control.common.extra.showPopMarker
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.fragment.BaseMVVMFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.viewmodel.MapViewModel

abstract class BaseMapFragment : BaseMVVMFragment<MapViewModel>() {

  /**
   * The pop-up that shows the route distance. The click handler does not reselect when this marker
   * itself is tapped.
   */
  protected var mSecondPopMarker: Marker? = null

  private var mRouteResultListener: OnRouteResultListener? = null

  private val MAP_ZOOM_DEFAULT: Float = 15f

  lateinit var mCenterLatLng: LatLng

  internal var mClickMarker: Marker? = null

  private var mLastSelectMarker: Marker? = null

  private var mNearMarker: Marker? = null

  /**
   * Collects every pop-up marker shown, so that clearPopMarker can recycle and remove each one.
   */
  protected val mPopMarkerList: MutableList<Marker?> = mutableListOf()

  protected var mNearMarkerList: MutableList<Marker> = mutableListOf()

  /**
   * When true as markers reload, the current selection is kept in mLastSelectMarker so
   * getLastSelectMarker can select its parking spot again. It is then reset to false.
   */
  internal var mClickRefreshBtn: Boolean = false

  /**
   * When true, getNearMarker selects the nearest marker once the markers are added. It is reset to
   * false after each use.
   */
  internal var mClickGrabOrderBtn: Boolean = false

  internal var mRescueTaskNo: String? = null

  protected var mFirstPopMarker: Marker? = null

  lateinit var mAMap: AMap

  protected var mShowWorkNum: Boolean = true

  /**
   * Index 0 ("map") passes null as the pop-up type to showPopMarker. Any other value passes
   * "car_schedule_map".
   */
  internal var mMapType: String = mMapTypeArray[0]

  companion object {
    val mMapTypeArray: Array<String> = arrayOf("map", "car_schedule_map")
  }

  /**
   * Selects a marker in code, in the same steps as a tap: the old state is cleared first, then
   * clickMarker is notified, then the pop-up is shown, then the route search starts.
   */
  internal fun setNearMarker(nearMarker: Marker) {
    resetClickMarker()
    clearRoute()
    clearPopMarker()
    // The marker title must be non-null JSON, or this throws.
    val bean = GsonUtils.fromJson<MapParkingBean>(nearMarker.title!!)
    clickMarker(bean.parkingId, bean.parkingKind, bean.bonusCarNum, bean.parkingSupplyType)
    mClickMarker = nearMarker
    //到达第一个marker
    if (mClickMarker != null && bean.parkingKind != 10) {
      mFirstPopMarker = mAMap.showPopMarker(this, true, mClickMarker!!, "", if (mMapType == mMapTypeArray[0]) null else mMapTypeArray[1])
      mPopMarkerList.add(mFirstPopMarker)
    }
    mAMap.startSearchRoute(nearMarker)
    mClickGrabOrderBtn = false
  }

  /**
   * Centres the camera on the stored location, or on mCenterLatLng if no latitude is stored.
   * mCenterLatLng must already be set.
   */
  fun AMap.initLocation() {
    if (PreferencesUtils.mLat.isEmpty()) {
      this.animateCamera(CameraUpdateFactory.newLatLng(mCenterLatLng))
    } else {
      this.animateCamera(CameraUpdateFactory.newLatLng(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())))
    }
    // The zoom is applied at once with moveCamera while the pan is still animating.
    this.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT))
  }

  fun AMap.moveMapToCenter(latLng: LatLng) {
    this.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    this.moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT))
  }

  fun initAMap() {
    mAMap.setAMapStyle()
    mAMap.initMapUISettings()
    // This must run before initLocation, because initLocation reads mCenterLatLng when no latitude
    // is stored.
    mCenterLatLng = if (PreferencesUtils.mLat.isEmpty()) {
      mAMap.cameraPosition.target
    } else {
      LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
    }
    mAMap.initLocationMarker()
    mAMap.initLocation()
    mAMap.setMarkerClick()
  }

  abstract fun getParkingData(lat: Double, lon: Double)

  /**
   * A refresh keeps the selected marker so it can be restored. Any other reload lets go of the
   * previously kept one.
   */
  fun addMarkersToMap(parkingList: List<MapParkingBean>?) {
    if (mClickRefreshBtn) {//存储上次选中marker
      mLastSelectMarker = mClickMarker
    } else {//回收上一次选中marker
      recycleLastSelectMarker()
    }
    clearMap()
    // The two method references are callbacks: one gets the nearest marker, the other gets the
    // list of markers added.
    mAMap.addParkingMarkers(this, parkingList, mShowWorkNum, mMapType, this::getNearMarker, this::getMarkerList)
  }

  fun clearMap() {
    clearPopMarker()
    clearNearMarker()
    if (mClickMarker != null) {
      mClickMarker!!.remove()
      mClickMarker!!.options.icon?.recycle()
    }
    mClickMarker = null
    mAMap.clear()
  }

  open fun clickAMap() {
    clearPopMarker()
    clearRoute()
    resetClickMarker()
    recycleLastSelectMarker()
    cancelTimerHandler()
  }

  open fun cancelTimerHandler() {
  }

  private fun AMap.setMarkerClick() {
    // The listener returns true, so it consumes the tap. A marker with no title does nothing.
    this.setOnMarkerClickListener {
      setUMEvent("首页-地图", "网点气泡", "点击")
      if (it.title != null) {
        val bean = GsonUtils.fromJson<MapParkingBean>(it.title!!)
        // parking kind 10 gets no pop marker
        if (bean.parkingKind == 10) {
          resetClickMarker()
          clearRoute()
          clearPopMarker()
          mClickMarker = it
          startSearchRoute(it)
        } else {
          // Tapping the marker that already shows the distance leaves the selection and the route
          // as they are, but clickMarker is still called.
          if (mSecondPopMarker != it) {
            resetClickMarker()
            clearRoute()
            clearPopMarker()
            mClickMarker = it
            mFirstPopMarker = this.showPopMarker(this@BaseMapFragment, true, it, "", if (mMapType == mMapTypeArray[0]) null else mMapTypeArray[1])
            mPopMarkerList.add(mFirstPopMarker)
            startSearchRoute(it)
          }
        }
        cancelTimerHandler()
        clickMarker(bean.parkingId, bean.parkingKind, bean.bonusCarNum, bean.parkingSupplyType)
      }
      true
    }
  }

  open fun clickMarker(parkingId: String, parkingKind: Int, bonusCarNum: Int?, parkingSupplyType: Int?) {

  }

  /**
   * Stores the nearest marker and, only after a grab-order click, selects it. The flag is always
   * cleared afterwards.
   */
  private fun getNearMarker(nearMarker: Marker?) {
    mNearMarker = nearMarker
    //点击到达，检查最近的marker
    if (mClickGrabOrderBtn && mNearMarker != null) {
      setNearMarker(mNearMarker!!)
    }
    mClickGrabOrderBtn = false
  }

  private fun getMarkerList(nearMarkerList: List<Marker>) {
    mNearMarkerList.clear()
    mNearMarkerList.addAll(nearMarkerList)
    getLastSelectMarker(nearMarkerList)
  }

  /**
   * Runs only on a refresh that is not a grab-order click. Titles that fail to parse count as no
   * id. For example, if the last selection had parkingId "A" and the new list holds a marker whose
   * title parses to parkingId "A", that marker is selected again. If the old id is null, nothing
   * is selected.
   */
  private fun getLastSelectMarker(nearMarkerList: List<Marker>) {
    if (nearMarkerList.isEmpty()) return
    if (!mClickGrabOrderBtn && mClickRefreshBtn) {
      mClickRefreshBtn = false
      val lastParkingId = try {
        GsonUtils.fromJson<MapParkingBean>(mLastSelectMarker?.title!!).parkingId
      } catch (e: Exception) {
        null
      }
      val marker = nearMarkerList.firstOrNull {
        val parkingId = try {
          GsonUtils.fromJson<MapParkingBean>(it.title!!).parkingId
        } catch (e: Exception) {
          null
        }
        parkingId == lastParkingId
      }
      if (lastParkingId != null && marker != null) setNearMarker(marker)
    }
  }

  private fun AMap.startSearchRoute(marker: Marker) {
    clearRoute()
    this.searchRoute(marker.position)
  }

  private fun AMap.searchRoute(endLatLng: LatLng) {
    // No route is searched until a location has been stored.
    if (PreferencesUtils.mLat.isEmpty() || PreferencesUtils.mLng.isEmpty()) return
    val (start, end) = this.pairPoints(LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble()), endLatLng)

    activity?.let {
      // A new listener replaces the old one on each search, so clearRoute clears only the latest
      // route overlay.
      mRouteResultListener = OnRouteResultListener(it, this, this@BaseMapFragment::routeDistance)
      this.initRoute(it, mRouteResultListener!!, start, end)
    }
  }

  /**
   * Callback that receives the route distance text. It removes the first pop-up and shows the
   * second pop-up with that distance. Kind 10 and an empty selection are skipped.
   */
  private fun routeDistance(distance: String) {
    val clickMarker = mClickMarker ?: return
    val bean = GsonUtils.fromJson<MapParkingBean>(clickMarker.title!!)
    if (bean.parkingKind == 10) return
    mFirstPopMarker?.remove()
    mSecondPopMarker = mAMap.showPopMarker(this@BaseMapFragment, false, clickMarker, distance, if (mMapType == mMapTypeArray[0]) null else mMapTypeArray[1])
    mPopMarkerList.add(mSecondPopMarker)
  }

  private fun clearRoute() {
    if (mRouteResultListener != null) mRouteResultListener!!.clearRouteOverlay()
  }

  private fun clearNearMarker() {
    if (mNearMarker != null) {
      mNearMarker!!.remove()
      mNearMarker!!.options.icon?.recycle()
    }
    mNearMarker = null
    for (marker in mNearMarkerList) {
      marker.remove()
      marker.options.icon?.recycle()
    }
    mNearMarkerList.clear()
  }

  private fun clearPopMarker() {
    for (marker in mPopMarkerList) {
      marker?.options?.icon?.recycle()
      marker?.remove()
    }
    mSecondPopMarker = null
    mFirstPopMarker = null
  }

  private fun recycleClickMarker() {
    if (mClickMarker != null) {
      mClickMarker!!.hideInfoWindow()
      mClickMarker!!.options.icon?.recycle()
      mClickMarker!!.remove()
    }
    mClickMarker = null
  }

  /**
   * If the selected marker has already been removed from the map, a fresh parking marker is added
   * from its bean so the spot stays visible. Kind 10 is left out. Any exception is ignored.
   */
  private fun resetClickMarker() {
    try {
      if (mClickMarker != null) {
        mClickMarker!!.hideInfoWindow()
        if (mClickMarker!!.isRemoved) {
          val bean = GsonUtils.fromJson<MapParkingBean>(mClickMarker!!.title!!)
          if (bean.parkingKind != 10) {
            recycleClickMarker()
            mAMap.addParkingMarker(this, bean, mShowWorkNum, mMapType)
          }
        }
      }
    } catch (e: Exception) {
    }
  }

  /**
   * Hides the info window and recycles the icon, but does not remove the marker from the map.
   */
  private fun recycleLastSelectMarker() {
    if (mLastSelectMarker != null) {
      mLastSelectMarker!!.hideInfoWindow()
      mLastSelectMarker!!.options.icon?.recycle()
    }
    mLastSelectMarker = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    recycleLastSelectMarker()
    clearMap()
  }

  override fun initListener() {
    super.initListener()
    // Tapping empty map space clears the selection, the pop-ups and the route.
    mAMap.setOnMapClickListener { clickAMap() }
  }
}
