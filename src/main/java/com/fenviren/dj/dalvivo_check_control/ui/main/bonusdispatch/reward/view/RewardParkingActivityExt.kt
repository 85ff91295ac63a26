/*
 * Extension functions on RewardParkingActivity draw parking markers on an AMap, show a pop-up for
 * a clicked marker, plan a route to it and clear this map state again. Each parking marker carries
 * its MapParkingBean as JSON in its title, which showPopMarker and routeDistance parse back to
 * fill the pop-up view. searchRoute starts from the location kept in PreferencesUtils, and the
 * route listener hands its result string to routeDistance, which swaps the first pop-up for a
 * second one showing that string. The activity fields mClickMarker, mFirstPopMarker,
 * mSecondPopMarker and mPopMarkerList hold this state, and clearPopMarker, recycleClickMarker and
 * clearMap reset it.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.view

import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.google.gson.Gson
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
import com.amap.api.services.core.LatLonPoint


/**
 * 添加停车点
 *
 * @param parkingDataList 停车点数据
 */
fun RewardParkingActivity.addParkingMarkers(
    aMap: AMap, parkingDataList: List<MapParkingBean>?,
    nearMarker: (mNearestMarker: Marker?) -> Unit
) {
    // Clearing removes every overlay, pop-ups and route lines included, but the activity's marker
    // fields keep their old references.
    aMap.clear()
    val options: ArrayList<MarkerOptions> = ArrayList()
    if (parkingDataList != null) {
        for (parking in parkingDataList) {
            val option = getMarkerOptions(
                R.layout.layout_parking_marker_reward, parking
            )
            if (option != null) {
                options.add(option)
            }
        }
    }
    // With a null or empty list nearMarker is never called, so the caller gets no callback at all.
    if (options.isNotEmpty()) {
        // 批量添加marker，只有当第2个boolean参数为true时，才会自动改变地图视野，否则需要手动改变
        val markers = aMap.addMarkers(options, true)
        if (markers.size > 0) {
            // The first added marker comes from the first usable list entry, so which marker
            // counts as nearest depends only on the list's order.
            val mNearestMarker = markers[0]
            nearMarker(mNearestMarker)
        } else {
            nearMarker(null)
        }
    }
}


/**
 * 获取停车点options
 */
private fun RewardParkingActivity.getMarkerOptions(
    layoutRes: Int,
    mapParkingBean: MapParkingBean
): MarkerOptions? {

    // The whole bean is stored in the title so later clicks can rebuild it without a lookup.
    val parkingData: String = GsonUtils.toJson(mapParkingBean)
    // A null bonusCarNum becomes "0", so such parkings share the cache key of parkings with zero
    // cars.
    val parkingNum = mapParkingBean.bonusCarNum ?: "0"
    val key = MapParkingKey.Builder()
        .withCarCount(parkingNum.toString())
        .withParkingUseType(mapParkingBean.parkingUseType)
        .withParkingSupplyType(mapParkingBean.parkingSupplyType)
        .build()

    // The view is inflated and filled even on a cache hit, because the cache lookup takes it as an
    // argument.
    val markView: View = MarkerViewHolderUtils.with().initMarkerViewHolder(this, layoutRes).markerView
    MarkerViewHolderUtils.with().setMarkerInfo(markView, mapParkingBean)
    val lruBitmapCache = LruBitmapCache.instance
    // 优先使用缓存的图标，没有缓存时从view生成
    val cacheDescriptor: BitmapDescriptor? =
        lruBitmapCache.getBitmapDescriptorFromCache(key, markView)
    // Both branches differ only in the icon source; anchor x 0 places the icon's left edge on the
    // coordinate.
    return if (cacheDescriptor != null) {
        MarkerOptions()
            .position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
            .icon(cacheDescriptor)
            .title(parkingData)
            .snippet("")
            .anchor(0.0f, 0.7878f)
            .zIndex((12).toFloat())
    } else {
        MarkerOptions()
            .position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
            .icon(BitmapDescriptorFactory.fromView(markView))
            .title(parkingData)
            .snippet("")
            .anchor(0.0f, 0.7878f)
            .zIndex((12).toFloat())
    }
}


/**
 * 显示弹窗
 *
 * @param isFirst  true第一个弹窗，false下面的弹窗
 * @param marker 点击的marker
 */
fun RewardParkingActivity.showPopMarker(
    aMap: AMap,
    isFirst: Boolean,
    marker: Marker,
    distance: String = ""
): Marker? {
    // This rebuilds the bean from the JSON title written in getMarkerOptions.
    val mapParkingBean: MapParkingBean = Gson().fromJson(marker.title, MapParkingBean::class.java)
    val markView: View = MarkerViewHolderUtils.with()
        .initMarkerViewHolder(this, R.layout.layout_parking_marker_selected).markerView
    MarkerViewHolderUtils.with().setMarkerInfo(markView, mapParkingBean, distance)

    // zIndex 14 keeps the pop-up above the parking markers, which use 12.
    val popMarker = aMap.addMarker(
        MarkerOptions()
            .position(marker.position)
            .title(marker.title)
            .icon(BitmapDescriptorFactory.fromView(markView))
            .anchor(0.01f, 0.7878f)
            .zIndex((14).toFloat())
    )
    popMarker.isVisible = true
    // Only the first pop-up is animated; the one added after a route result appears at once.
    if (isFirst) {
        MarkerAnimationUtils.setSelectedMarkerAnimation(popMarker)
    }
    return popMarker
}

/**
 * 规划路线
 */
fun RewardParkingActivity.startSearchRoute(marker: Marker) {
    clearRoute()
    // Only the marker's position is used as the route's end point.
    val mapParkingBean = marker.position
    searchRoute(mapParkingBean)
}

/**
 * 规划路线
 */
fun RewardParkingActivity.searchRoute(endLatLng: LatLng) {
    // The start point is the location kept in PreferencesUtils, held as strings and converted
    // here; with none kept yet no route is searched.
    if (PreferencesUtils.mLat.isEmpty()) return
    val startLatLng = LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
    val routeLatLngPair: Pair<LatLonPoint, LatLonPoint> = mAMap.pairPoints(startLatLng, endLatLng)
    // Each search replaces the listener, and clearRoute only clears the overlay of the one held
    // now, so startSearchRoute clears before searching again.
    mRouteResultListener = OnRouteResultListener(this,mAMap,{ str ->
        routeDistance(str)
    })
    mAMap.initRoute(
        this, mRouteResultListener!!, routeLatLngPair.first, routeLatLngPair.second
    )
}

/**
 * 绘制下面的距离文字
 */
fun RewardParkingActivity.routeDistance(str: String) {
    // parkingKind为10时不显示距离
    val clickMarker = mClickMarker ?: return
    val mapParkingBean = Gson().fromJson(clickMarker.title, MapParkingBean::class.java)
    if(mapParkingBean.parkingKind == 10) return
    // The second pop-up replaces the first on screen, and both stay in mPopMarkerList so
    // clearPopMarker removes them together.
    mFirstPopMarker?.isVisible = false
    mSecondPopMarker = showPopMarker(mAMap, false, clickMarker, str)
    mPopMarkerList.add(mSecondPopMarker)
}

/**
 * 清除路线
 */
fun RewardParkingActivity.clearRoute() {
    mRouteResultListener?.clearRouteOverlay()
}

/**
 * 清除pop弹窗
 */
fun RewardParkingActivity.clearPopMarker() {
    mPopMarkerList.forEach {
        if (it != null) {
            // The icon bitmap is recycled before removal since a pop-up is never shown again.
            it.options?.icon?.recycle()
        }
        it?.remove()
    }
    mFirstPopMarker = null
    mSecondPopMarker = null
}

/**
 * 回收点击的marker
 */
fun RewardParkingActivity.recycleClickMarker() {
    if (mClickMarker != null) {
        // The clicked marker is made visible again so the map shows it in place of the removed
        // pop-ups.
        mClickMarker!!.isVisible = true
        mClickMarker!!.hideInfoWindow()
        // The icon is kept, as the marker is shown again.
    }
    mClickMarker = null
}



/**
 * 清除地图
 */
fun RewardParkingActivity.clearMap() {
    clearPopMarker()
    if (mClickMarker != null) {
        mClickMarker?.remove()
        // Unlike recycleClickMarker, the marker is removed for good, so its icon bitmap is
        // recycled too.
        mClickMarker!!.options.icon?.recycle()
    }
    mClickMarker = null
    // The final clear drops every remaining marker and route overlay from the map.
    mAMap.clear()
}
