/*
 * Extension functions on ReturnParkingActivity that draw parking markers on an AMap, show an
 * enlarged pop marker for a chosen parking point, plan a route to it and tear all of this down
 * again. Each MapParkingBean is written as JSON into its marker's title, and showPopMarker and
 * routeDistance parse it back from there. startSearchRoute drops the old route overlay before
 * searching. The route listener's callback, routeDistance, then hides mFirstPopMarker and adds a
 * second pop marker showing the distance. Pop markers are gathered in mPopMarkerList so that
 * clearPopMarker and clearMap can remove them and recycle their icons.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.view

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.initRoute
import com.fenviren.dj.dalvivo_check_control.common.extra.pairPoints
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerAnimationUtils
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerViewHolderUtils
import com.fenviren.dj.dalvivo_check_control.common.map.cache.LruBitmapCache
import com.fenviren.dj.dalvivo_check_control.common.map.cache.MapParkingKey
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

/**
 * 添加停车点mark
 */
fun ReturnParkingActivity.addParkingMarkers(
    aMap: AMap,
    parkingDataList: List<MapParkingBean>,
    nearMarker: (marker: Marker?) -> Unit
) {
    // Wipes everything already on the map, so a new list never piles onto old markers.
    aMap.clear()
    val markerOptionsList = ArrayList<MarkerOptions>()
    for (mapParkingBean in parkingDataList) {
        val markerOptions =
            getMarkerOptions(R.layout.layout_parking_marker, mapParkingBean)
        if (markerOptions != null) {
            markerOptionsList.add(markerOptions)
        }
    }
    // With no options built, nearMarker is never called, not even with null.
    if (markerOptionsList.isNotEmpty()) {
        val markerList = aMap.addMarkers(markerOptionsList, true)
        if (markerList.size > 0) {
            // The first marker added, from the first bean in the list, is handed back as the near
            // marker.
            nearMarker(markerList[0])
        } else {
            nearMarker(null)
        }
    }
}

/**
 * 获得markerOptions
 * @param layoutResource layout
 * @param mapParkingBean 停车点实体类
 */
private fun ReturnParkingActivity.getMarkerOptions(
    layoutResource: Int,
    mapParkingBean: MapParkingBean
): MarkerOptions? {
    // The bean travels as the marker title so later clicks and route results can rebuild it.
    val mapParkingBeanJson = GsonUtils.toJson(mapParkingBean)
    // A missing car count becomes "0", so beans alike in count, use type and supply type share one
    // cache key.
    val bonusCarNum = mapParkingBean.bonusCarNum ?: "0"
    val markerBuilder = MapParkingKey.Builder()
        .withCarCount(bonusCarNum.toString())
        .withParkingUseType(mapParkingBean.parkingUseType)
        .withParkingSupplyType(mapParkingBean.parkingSupplyType).build()
    val view =
        MarkerViewHolderUtils
            .with()
            .initMarkerViewHolder(this, layoutResource)
            .markerView
    MarkerViewHolderUtils
        .with()
        .setMarkerInfo(view, mapParkingBean)
    // The cache may return null. The else branch then renders the view straight into an icon
    // without caching it.
    val bitmapDescriptor = LruBitmapCache.instance.getBitmapDescriptorFromCache(
        markerBuilder,
        view
    )
    return if (bitmapDescriptor != null) {
        MarkerOptions()
            .position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
            .icon(bitmapDescriptor)
            .title(mapParkingBeanJson)
            .snippet("")
            .anchor(0f, 0.7878f)
            .zIndex(12f)
    } else {
        MarkerOptions()
            .position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
            .icon(BitmapDescriptorFactory.fromView(view))
            .title(mapParkingBeanJson)
            .snippet("")
            .anchor(0f, 0.7878f)
            .zIndex(12f)
    }
}

/**
 * 弹窗标志点
 * @param aMap AMap
 * @param isFirst 第一次
 * @param marker Marker
 * @param distance 路线规划之后的距离值
 */
fun ReturnParkingActivity.showPopMarker(
    aMap: AMap,
    isFirst: Boolean,
    marker: Marker,
    distance: String = ""
): Marker? {
    val mapParkingBean =
        GsonUtils.fromJson<MapParkingBean>(marker.title)
    // Set only on the copy parsed from the title, so it changes this pop view and not the original
    // marker.
    mapParkingBean.hintNum = true
    val view =
        MarkerViewHolderUtils
            .with()
            .initMarkerViewHolder(this, R.layout.layout_parking_marker_selected)
            .markerView
    MarkerViewHolderUtils
        .with()
        .setMarkerInfo(view, mapParkingBean, distance)
    // zIndex 14 puts the pop marker above parking markers at 12. The same title is copied so
    // routeDistance can parse it again.
    val showMarker = aMap.addMarker(
        MarkerOptions()
            .position(marker.position)
            .title(marker.title)
            .icon(BitmapDescriptorFactory.fromView(view))
            .anchor(0.01f, 0.7878f)
            .zIndex(14f)
    )
    showMarker.isVisible = true
    // Only the first pop is animated; the one added after a route result appears without
    // animation.
    if (isFirst) {
        MarkerAnimationUtils.setSelectedMarkerAnimation(showMarker)
    }
    return showMarker
}

/**
 * 搜索路线 & 同步距离
 */
fun ReturnParkingActivity.startSearchRoute(marker: Marker) {
    // A new listener replaces mRouteResultListener on each search, so the previous overlay must be
    // cleared while it is still reachable.
    clearRoute()
    searchRoute(marker.position)
}

/**
 * 搜索路线
 * @param endLatLng 终点
 */
fun ReturnParkingActivity.searchRoute(endLatLng: LatLng) {
    // The start point is the last location kept in preferences, which may be older than the
    // current fix; with none kept yet no route is searched.
    if (PreferencesUtils.mLat.isEmpty()) return
    val startLatLng = LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
    val points = mAMap.pairPoints(startLatLng, endLatLng)
    mRouteResultListener =
        OnRouteResultListener(this, mAMap, this::routeDistance)
    // The route result reaches routeDistance through the listener built above.
    mAMap.initRoute(
        this, mRouteResultListener!!,
        points.first, points.second
    )
}

/**
 * 路线距离
 */
fun ReturnParkingActivity.routeDistance(distance: String) {
    // The clicked marker's title holds the bean JSON; a route result that arrives once the
    // clicked marker is gone is dropped.
    val clickMarker = mClickMarker ?: return
    val mapParkingBean: MapParkingBean = GsonUtils.fromJson(clickMarker.title)
    // Beans whose parkingKind is 10 get no distance pop, and the first pop marker stays visible.
    if (mapParkingBean.parkingKind == 10) {
        return
    }
    mFirstPopMarker?.isVisible = false
    mSecondPopMarker = showPopMarker(mAMap, false, clickMarker, distance)
    // Tracked in the list so clearPopMarker can later remove it and recycle its icon.
    mPopMarkerList.add(mSecondPopMarker)
}

/**
 * 清除路线
 */
fun ReturnParkingActivity.clearRoute() {
    mRouteResultListener?.clearRouteOverlay()
}

/**
 * 清除所有 PopMarker 及资源文件
 */
fun ReturnParkingActivity.clearPopMarker() {
    for (item in mPopMarkerList) {
        // The icon is recycled before the marker is removed.
        item?.options?.icon?.recycle()
        item?.remove()
    }
    mFirstPopMarker = null
    mSecondPopMarker = null
}

/**
 * 清理地图上的所有元素
 */
fun ReturnParkingActivity.clearMap() {
    clearPopMarker()
    //销毁ClickMarker
    if (mClickMarker != null) {
        // The click marker is not in mPopMarkerList, so it is removed and its icon recycled here.
        val marker = mClickMarker!!
        marker.remove()
        val options = marker.options
        options.icon?.recycle()
    }
    mClickMarker = null
    // Runs last, clearing whatever markers and overlays remain after the tracked ones are gone.
    mAMap.clear()
}
