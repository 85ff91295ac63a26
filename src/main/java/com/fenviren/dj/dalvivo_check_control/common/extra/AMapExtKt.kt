/*
 * Kotlin extension functions on AMap, with a few private helpers, that set up the map and draw
 * parking, rescue and car markers, their info windows, area overlays and route searches.
 * Parking-marker batches are built inside viewLifecycleOwner.load and delivered to its then block.
 * There the file-level mMarkerList and mMarkerGeneration record the batch that is live now, so the
 * next addParkingMarkers call can remove it and recycle its icons. Each parking marker carries its
 * bean serialized as JSON in its title, and showPopMarker and the rescue-task lookup parse it back
 * from there. Info windows are set with setInfoWindowAdapter, which applies to the whole map, so
 * each pop function replaces the adapter that any earlier call installed.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.ParkingTagEnum
import com.fenviren.dj.dalvivo_check_control.bean.RescueStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.load
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerAnimationUtils
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerViewHolderUtils
import com.fenviren.dj.dalvivo_check_control.common.map.ParkingOverlay
import com.fenviren.dj.dalvivo_check_control.common.map.cache.LruBitmapCache
import com.fenviren.dj.dalvivo_check_control.common.map.cache.MapParkingKey
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.then
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueInfo
import com.fenviren.dj.dalvivo_check_control.ui.main.map.view.BaseMapFragment
import com.fenviren.dj.dalvivo_check_control.widget.PopWorkTimerCount

/**
 * 函数名 ：setAMapStyle
 * 函数作用 : 设置自定义样式地图
 */
fun AMap.setAMapStyle() {
    setMapCustomEnable(true)//使用自定义样式，设置自定义样式的自定义地图
    // The style is read from style.data inside the public external-storage directory named
    // map_style, and that path is resolved each time this function is called.
    val storageDirectory = Environment.getExternalStoragePublicDirectory("map_style")
    val stylePath = "${storageDirectory.path}/style.data"
    setCustomMapStylePath(stylePath)
}

/**
 * 函数名 ：initMapUISettings
 * 函数作用 : 地图UI样式设置
 */
fun AMap.initMapUISettings() {
    uiSettings.isZoomControlsEnabled = false//不显示缩放按钮
    uiSettings.isScaleControlsEnabled = false//不显示比例尺控件
    uiSettings.isRotateGesturesEnabled = false//禁止手指旋转
    uiSettings.isTiltGesturesEnabled = false//禁止手指倾斜
    isMyLocationEnabled = true //设置是否显示定位
}

/**
 * 函数名 ：initLocationMarker
 * 函数作用 : 定位标记
 */
fun AMap.initLocationMarker() {
    val myLocationStyle = MyLocationStyle()
    myLocationStyle.myLocationType(5)//设置定位蓝点展现模式

    myLocationStyle.interval(2000)//定位间隔2秒

    myLocationStyle.strokeColor(android.R.color.transparent)//设置圆形的边框颜色
    myLocationStyle.radiusFillColor(android.R.color.transparent)//设置圆形的填充颜色
    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_user_marker))//设置自定义定位蓝点图标

    // Every option is set on the style object first, and only then is the style applied to the map
    // in one step.
    setMyLocationStyle(myLocationStyle)
}

/**
 * 函数名 ：addParkingMarkers
 * 函数作用 : 添加多个马克笔
 */
fun AMap.addParkingMarkers(context: BaseMapFragment, parkingDataList: List<MapParkingBean>?, showWorkNum: Boolean = true, mapType: String, nearMarker: ((marker: Marker?) -> Unit), nearMarkers: ((marker: MutableList<Marker>) -> Unit)) {

    // Markers from the previous call are removed before the new ones are built in the background,
    // and their icons are recycled. A batch that a later call overtakes is removed when it
    // arrives, so two quick calls never stack duplicate markers.
    clearMarkers()
    // The incremented counter is captured here and compared again in then. For example, calls A
    // and B capture 1 and 2; if A's batch arrives after B has started, 1 != 2 and A's markers are
    // removed.
    val generation = ++mMarkerGeneration

    // The first lambda both builds the options and adds the markers to the map, then returns them;
    // its list is what the then block receives as it.
    context.viewLifecycleOwner.load({
        val markerOptionsList: MutableList<MarkerOptions> = mutableListOf()
        val markers = mutableListOf<Marker>()

        parkingDataList?.forEach {
            //加载停车场景
            val markerOptions = when {
                // For the map type at index 1 of BaseMapFragment.mMapTypeArray, the icon follows
                // colorType and checkParking. mapType is forwarded so that getMarkerOptions
                // derives the tag from the task flags and the count from carScheduleNum.
                mapType == BaseMapFragment.mMapTypeArray[1] -> {
                    // return@forEach skips only this item, acting as continue, so rescue points
                    // never appear in this map type.
                    if (it.parkingKind == 10) {//应急救援车停车点 不显示
                        return@forEach
                    }

                    // colorType 1 and 3 have their own layouts; any other value falls to the grey
                    // zero layouts, each with a triangle variant when checkParking is true.
                    when (it.colorType) {
                        1 -> {//红色
                            if (it.checkParking == true) {
                                getMarkerOptions(context, R.layout.layout_parking_marker_red_triangle, it, mapType)
                            } else {
                                getMarkerOptions(context, R.layout.layout_parking_marker_red, it, mapType)
                            }
                        }
                        3 -> {//蓝色
                            if (it.checkParking == true) {
                                getMarkerOptions(context, R.layout.layout_parking_marker_blue_triangle, it, mapType)
                            } else {
                                getMarkerOptions(context, R.layout.layout_parking_marker_blue, it, mapType)
                            }
                        }
                        else -> {//灰色
                            if (it.checkParking == true) {
                                getMarkerOptions(context, R.layout.layout_parking_marker_zero_triangle, it, mapType)
                            } else {
                                getMarkerOptions(context, R.layout.layout_parking_marker_zero, it, mapType)
                            }
                        }
                    }
                }
                // For the other map types the branches are checked top down, so a tag-check task
                // wins over the rescue, reward and plain cases. For example, a bean with
                // hasTagCheckTask true and parkingKind 10 gets the yellow marker.
                it.hasTagCheckTask == true -> {
                    it.showWorkNum = showWorkNum
                    getMarkerOptions(context, R.layout.layout_parking_marker_yellow, it)
                }
                it.parkingKind == 10 -> {//救援停车点
                    getRescueMarkerOptions(context, R.layout.layout_parking_marker_rescue, it)
                }
                it.parkingSupplyType == 1 -> getMarkerOptions(context, R.layout.layout_parking_marker_reward, it)
                else -> {
                    // showWorkNum is written into the bean before getMarkerOptions runs, because
                    // that method and the JSON title both read it. The zero layout is chosen when
                    // the shown count is 0: hasTaskCarCount when showing work numbers, otherwise
                    // carCount.
                    it.showWorkNum = showWorkNum
                    if (showWorkNum) {
                        if (it.hasTaskCarCount == 0) {
                            getMarkerOptions(context, R.layout.layout_parking_marker_zero, it)
                        } else {
                            getMarkerOptions(context, R.layout.layout_parking_marker, it)
                        }
                    } else {
                        if (it.carCount == 0) {
                            getMarkerOptions(context, R.layout.layout_parking_marker_zero, it)
                        } else {
                            getMarkerOptions(context, R.layout.layout_parking_marker, it)
                        }
                    }
                }
            }

            // Null options, which getMarkerOptions returns once the fragment is detached, are
            // dropped, so those items add nothing.
            markerOptions?.let { option -> markerOptionsList.add(option) }
        }

        if (markerOptionsList.size > 0) {
            // Passing false keeps the camera where it is instead of moving it to fit the new
            // markers.
            markers.addAll(addMarkers(markerOptionsList, false))
            markers.forEach { marker ->
                MarkerAnimationUtils.setAddMarkerAnimation(marker)
            }
        }

        markers
    }).then {
        if (generation != mMarkerGeneration) {
            it.forEach { marker -> marker.remove() }
            return@then
        }
        // mRescueTaskNo is read once and cleared before matching, so a pending rescue focus
        // applies to this batch only, even when no marker matches it.
        val rescueTaskNo = context.mRescueTaskNo
        context.mRescueTaskNo = null
        if (it.size > 0) {
            if (!rescueTaskNo.isNullOrEmpty()) {
                var matchedMarker: Marker? = null
                for (mar in it) {
                    // Each marker title is parsed back into a MapParkingBean and compared by
                    // parkingId with the rescue task number; the loop stops at the first match.
                    if (Gson().fromJson(mar.title, MapParkingBean::class.java).parkingId == rescueTaskNo) {
                        matchedMarker = mar
                        break
                    }
                }
                // Without a match, the first marker in list order becomes the near marker, just as
                // when no task number is pending.
                if (matchedMarker == null) {
                    nearMarker(it[0])
                } else {
                    nearMarker(matchedMarker)
                }
            } else {
                nearMarker(it[0])
            }
        } else {
            nearMarker(null) //没有marker可供展示
        }
        // nearMarkers receives the whole list, possibly empty, after nearMarker has been called.
        nearMarkers(it)

        // The batch is stored only after the generation check, so clearMarkers on the next call
        // removes exactly the markers of the accepted batch.
        mMarkerList = it
    }
}

/**
 * 函数名 ：addParkingMarker
 * 函数作用 : 添加一个马克笔
 */
fun AMap.addParkingMarker(context: BaseMapFragment, parkingData: MapParkingBean, showWorkNum: Boolean = true, mapType: String) {
    // Single-marker version with the same layout choice as addParkingMarkers, except that it
    // neither skips parkingKind 10 nor uses the rescue layout. The marker is not put into
    // mMarkerList, so clearMarkers leaves it on the map.
    context.viewLifecycleOwner.load({
        val markerOptions = when {
            mapType == BaseMapFragment.mMapTypeArray[1] -> {
                when (parkingData.colorType) {
                    1 -> {
                        if (parkingData.checkParking == true) {
                            getMarkerOptions(context, R.layout.layout_parking_marker_red_triangle, parkingData, mapType)
                        } else {
                            getMarkerOptions(context, R.layout.layout_parking_marker_red, parkingData, mapType)
                        }
                    }

                    3 -> {
                        if (parkingData.checkParking == true) {
                            getMarkerOptions(context, R.layout.layout_parking_marker_blue_triangle, parkingData, mapType)
                        } else {
                            getMarkerOptions(context, R.layout.layout_parking_marker_blue, parkingData, mapType)
                        }
                    }

                    else -> {
                        if (parkingData.checkParking == true) {
                            getMarkerOptions(context, R.layout.layout_parking_marker_zero_triangle, parkingData, mapType)
                        } else {
                            getMarkerOptions(context, R.layout.layout_parking_marker_zero, parkingData, mapType)
                        }
                    }
                }
            }
            parkingData.hasTagCheckTask == true -> {
                parkingData.showWorkNum = showWorkNum
                getMarkerOptions(context, R.layout.layout_parking_marker_yellow, parkingData)
            }
            parkingData.parkingSupplyType == 1 -> getMarkerOptions(context, R.layout.layout_parking_marker_reward, parkingData)
            else -> {
                parkingData.showWorkNum = showWorkNum
                if (showWorkNum) {
                    if (parkingData.hasTaskCarCount == 0) {
                        getMarkerOptions(context, R.layout.layout_parking_marker_zero, parkingData)
                    } else {
                        getMarkerOptions(context, R.layout.layout_parking_marker, parkingData)
                    }
                } else {
                    if (parkingData.carCount == 0) {
                        getMarkerOptions(context, R.layout.layout_parking_marker_zero, parkingData)
                    } else {
                        getMarkerOptions(context, R.layout.layout_parking_marker, parkingData)
                    }
                }
            }
        }
        MarkerAnimationUtils.setAddMarkerAnimation(addMarker(markerOptions))
    }).then {

    }
}

/**
 * Markers of the latest accepted batch from addParkingMarkers. The field is file-level, so it is
 * one value for the whole process; clearMarkers recycles its icons and resets it to null.
 */
private var mMarkerList: MutableList<Marker>? = null
/**
 * Incremented on every addParkingMarkers call; a batch whose captured value no longer equals this
 * field is removed instead of kept.
 */
private var mMarkerGeneration = 0

/**
 * Passed as the drive mode to DriveRouteQuery in initRoute.
 */
private val ROUTE_TYPE_DRIVE = 2
val NAV_TYPE_DISTANCE = 1000

/** Straight-line metres from [latLng] to the stored device position, 0 while no position is stored. */
fun distanceFromStoredPosition(latLng: LatLng): Float = if (PreferencesUtils.mLat.isEmpty()) 0f else
    AMapUtils.calculateLineDistance(latLng, LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble()))

/**
 * 函数名 ：getMarkerOptions
 * 函数作用 : 获取一个马克笔
 */
private fun getMarkerOptions(context: BaseMapFragment, layoutResource: Int, mapParkingBean: MapParkingBean, mapType: String? = null): MarkerOptions? {
    // Returns null when the fragment has no context or is not added, since requireContext below
    // would throw in that state.
    if (null != context.context && context.isAdded) {
        // With a mapType the tag comes from the task flags: oil and charge together give
        // CHARGE_OIL, one alone gives OIL or CHARGE, and none gives null. Without a mapType, the
        // bean's own parkingUseType is kept.
        val parkingUseType = if (mapType != null) {
            if (mapParkingBean.hasOilTask == true && mapParkingBean.hasChargeTask == true) {
                ParkingTagEnum.CHARGE_OIL.tagId
            } else if (mapParkingBean.hasOilTask == true) {
                ParkingTagEnum.OIL.tagId
            } else if (mapParkingBean.hasChargeTask == true) {
                ParkingTagEnum.CHARGE.tagId
            } else {
                null
            }
        } else {
            mapParkingBean.parkingUseType
        }

        // The derived tag is written back into the bean before serialization, so the JSON title
        // and setMarkerInfo see the same value as the cache key.
        mapParkingBean.parkingUseType = parkingUseType

        // Count text: with a mapType it is carScheduleNum or 0. Otherwise reward parkings show
        // bonusCarNum or "0", and the rest show hasTaskCarCount or carCount depending on
        // showWorkNum. For example, showWorkNum false with carCount 3 gives "3".
        val carCount = if (mapType != null) {
            (mapParkingBean.carScheduleNum ?: 0).toString()
        } else {
            if (mapParkingBean.parkingSupplyType == 1) {
                (mapParkingBean.bonusCarNum ?: "0").toString()
            } else {
                if (mapParkingBean.showWorkNum) {
                    mapParkingBean.hasTaskCarCount.toString()
                } else {
                    mapParkingBean.carCount.toString()
                }
            }
        }

        // Serialized after the parkingUseType and showWorkNum updates; showPopMarker and the
        // rescue matching in addParkingMarkers parse this JSON later.
        val title = GsonUtils.toJson(mapParkingBean)

        //设置停车点信息键
        val mapParkingKey = MapParkingKey.Builder()
            .withCarCount(carCount)
            .withParkingUseType(parkingUseType)
            .withShowWorkNum(mapParkingBean.showWorkNum)
            .withParkingSupplyType(mapParkingBean.parkingSupplyType)
            .withHasTagCheckTask(mapParkingBean.hasTagCheckTask ?: false)
            .withCheckParking(mapParkingBean.checkParking ?: false)
            .withColorType(mapParkingBean.colorType)
            .build()

        // The view is inflated and filled on every call, even when the cache then supplies the
        // bitmap, because the cache lookup takes the view together with the key.
        val markerView: View = MarkerViewHolderUtils.with().initMarkerViewHolder(context.requireContext(), layoutResource).markerView
        MarkerViewHolderUtils.with().setMarkerInfo(markerView, mapParkingBean, mapType = mapType)//设置pop数据参数
        // The key is built only from display fields, not from position or parkingId. When the
        // cache returns null, the icon is rendered straight from the view.
        val bitmapDescriptorFromCache = LruBitmapCache.instance.getBitmapDescriptorFromCache(mapParkingKey, markerView)
        return if (null != bitmapDescriptorFromCache) {
            // The anchor is a fraction of the icon's width and height, so x 0 puts the icon's left
            // edge on the coordinate. zIndex 12 keeps these markers under the selected one that
            // showPopMarker adds at 14.
            MarkerOptions().position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
                .icon(bitmapDescriptorFromCache).title(title)
                .snippet("").anchor(0f, 0.7878f).zIndex(12f)
        } else {
            MarkerOptions().position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
                .icon(BitmapDescriptorFactory.fromView(markerView)).title(title)
                .snippet("").anchor(0f, 0.7878f).zIndex(12f)
        }
    }
    return null
}

/**
 * 函数名 ：getRescueMarkerOptions
 * 函数作用 : 获取一个救援马克笔
 */
private fun getRescueMarkerOptions(context: BaseMapFragment, layoutResource: Int, mapParkingBean: MapParkingBean): MarkerOptions? {
    // Same attached-fragment guard as getMarkerOptions. The rescue icon is the inflated layout as
    // it stands: no cache, default anchor and zIndex, and the bean JSON as title so that rescue
    // matching can still parse it.
    if (null != context.context && context.isAdded) {
        val markerView: View = MarkerViewHolderUtils.with().initMarkerViewHolder(context.requireContext(), layoutResource).markerView
        val title = GsonUtils.toJson(mapParkingBean)

        return MarkerOptions().position(LatLng(mapParkingBean.lat, mapParkingBean.lon))
            .icon(BitmapDescriptorFactory.fromView(markerView)).title(title)
            .snippet("")
    }
    return null
}

/**
 * 函数名 ：showPopMarker
 * 函数作用 : 显示信息窗口
 */
fun AMap.showPopMarker(context: BaseMapFragment, isFirst: Boolean, marker: Marker, distance: String = "", mapType: String? = null): Marker? {
    // Returns null when the fragment is detached, and in that case the given marker stays on the
    // map untouched.
    return if (null != context.context && context.isAdded) {
        // The bean is parsed from the title JSON that getMarkerOptions stored on the marker.
        val mapParkingBean = GsonUtils.toBean<MapParkingBean>(marker.title)

        val markerView: View = MarkerViewHolderUtils.with().initMarkerViewHolder(context.requireContext(), R.layout.layout_parking_marker_selected).markerView
        MarkerViewHolderUtils.with().setMarkerInfo(markerView, mapParkingBean, distance, mapType)//设置pop数据参数

        val markerOptions = MarkerOptions().position(marker.position)
            .title(marker.title)
            .icon(BitmapDescriptorFactory.fromView(markerView)).zIndex(14f)

        // A zero count uses anchor y 0.69 instead of 0.7878, using the same test as the
        // zero-layout choice: hasTaskCarCount when showWorkNum is set, otherwise carCount.
        if (mapParkingBean.showWorkNum) {
            if (mapParkingBean.hasTaskCarCount == 0) {
                markerOptions.anchor(0.01f, 0.69f)
            } else {
                markerOptions.anchor(0.01f, 0.7878f)
            }
        } else {
            if (mapParkingBean.carCount == 0) {
                markerOptions.anchor(0.01f, 0.69f)
            } else {
                markerOptions.anchor(0.01f, 0.7878f)
            }
        }

        // The old marker is removed and a new one is added in its place, so callers must keep the
        // returned marker from now on.
        if (!marker.isRemoved) {
            marker.remove()
        }
        val newMarker = addMarker(markerOptions)

        // The selection animation plays only when isFirst is true; otherwise the new marker simply
        // appears.
        if (isFirst) {
            MarkerAnimationUtils.setSelectedMarkerAnimation(newMarker)
        }
        newMarker
    } else {
        null
    }
}

/**
 * 函数名 ：showMarkerPop
 * 函数作用 : 展示马克笔pop
 */
fun AMap.showMarkerPop(context: Fragment, marker: Marker, waitTime: Long) {
    // The adapter replaces any other on this map. Its getInfoWindow inflates a new pop view and
    // fills it from the waitTime captured when showMarkerPop was called.
    setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
        override fun getInfoContents(marker: Marker?): View? {
            return null
        }

        override fun getInfoWindow(infoMarker: Marker): View {
            val popView: View =
                LayoutInflater.from(context.requireContext()).inflate(R.layout.layout_rescue_marker_info_pop, null)
            val tvPopContent = popView.findViewById<TextView>(R.id.tv_wait_time)

            // Each getInfoWindow call adds an observer on busKey tied to the fragment's lifecycle.
            // A "time" event sets the text again from the captured waitTime, and other keys are
            // ignored.
            LiveDataBus.get().with("busKey", StringBusState::class.java)
                .observe(context, Observer {
                    it?.let {
                        when (it.key) {
                            "time" -> tvPopContent.text = TimeUtils.getTimeStr(waitTime)
                        }
                    }
                })

            tvPopContent.text = TimeUtils.getTimeStr(waitTime)

            return popView
        }
    })
    if (!marker.isInfoWindowShown) {
        marker.showInfoWindow()
    }
}

/**
 * 函数名 ：showMarkerPop
 * 函数作用 : 展示马克笔pop
 */
fun AMap.showMarkerPop(context: FragmentActivity, marker: Marker, waitTime: Long) {
    // Activity variant of the pop above. The inflater uses the activity, the observer is tied to
    // the activity's lifecycle, and it reacts to the "timeActivity" key instead of "time".
    setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
        override fun getInfoContents(marker: Marker?): View? {
            return null
        }

        override fun getInfoWindow(infoMarker: Marker): View {
            val popView: View =
                LayoutInflater.from(context).inflate(R.layout.layout_rescue_marker_info_pop, null)
            val tvPopContent = popView.findViewById<TextView>(R.id.tv_wait_time)

            LiveDataBus.get().with("busKey", StringBusState::class.java)
                .observe(context, Observer {
                    it?.let {
                        when (it.key) {
                            "timeActivity" -> tvPopContent.text = TimeUtils.getTimeStr(waitTime)
                        }
                    }
                })

            tvPopContent.text = TimeUtils.getTimeStr(waitTime)

            return popView
        }
    })
    if (!marker.isInfoWindowShown) {
        marker.showInfoWindow()
    }
}

/**
 * 函数名 ：addRescueCarMarker
 * 函数作用 : 添加救援车马克笔
 */
fun AMap.addRescueCarMarker(context: FragmentActivity, latLng: LatLng, waitTime: Long, taskStatus: String): Marker {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val markerView = layoutInflater.inflate(R.layout.layout_parking_marker_rescue, null)
    val marker = addMarker(
        MarkerOptions().position(latLng)
            .icon(BitmapDescriptorFactory.fromView(markerView)).title("")
            .snippet("")
    )

    // Only the ORDERING status opens the wait-time pop, which also replaces the map's adapter; any
    // other status hides the window on the new marker.
    if (taskStatus == RescueStatusEnum.ORDERING.workStatus) {//订单
        showMarkerPop(context, marker, waitTime)
    } else {
        marker.hideInfoWindow()
    }

    return marker
}

/**
 * 函数名 ：clearMarkers
 * 函数作用 : 清除地图马克笔
 */
private fun clearMarkers() {
    // Each icon is recycled before its marker is removed. The list is then emptied and the field
    // set to null, so a second call in a row does nothing.
    mMarkerList?.let {
        it.forEach { marker ->
            marker.options.icon?.let { icon ->
                icon.recycle()
            }
            marker.remove()
        }
        it.clear()
    }
    mMarkerList = null
}

/**
 * 函数名 ：addCarMarker
 * 函数作用 : 添加车辆位置图标
 */
fun AMap.addCarMarker(context: Context, latLng: LatLng): Marker {
    // Plain car icon with an empty title and snippet, and no pop window.
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val markerView = layoutInflater.inflate(R.layout.layout_car_marker, null)
    return addMarker(
        MarkerOptions().position(latLng)
            .icon(BitmapDescriptorFactory.fromView(markerView)).title("")
            .snippet("")
    )
}

/**
 * 函数名 ：addCarMarker
 * 函数作用 : 添加车辆位置图标
 */
fun AMap.addCarMarker(context: Context, latLng: LatLng, timerCount: PopWorkTimerCount?, carParkingFloorInfo: TakingCarBean.CarParkingFloorInfo? = null, cancelWork: (() -> Unit)): Marker {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val markerView = layoutInflater.inflate(R.layout.layout_car_marker, null)
    val addMarker = addMarker(
        MarkerOptions().position(latLng)
            .icon(BitmapDescriptorFactory.fromView(markerView)).title("")
            .snippet("")
    )
    // Same marker as the other overload; showCarMarkerPop then installs the pop adapter and opens
    // the window at once.
    showCarMarkerPop(context, addMarker, timerCount, carParkingFloorInfo, cancelWork)
    return addMarker
}

/**
 * 函数名 ：showCarMarkerPop
 * 函数作用 : 展示取车图标pop
 */
fun AMap.showCarMarkerPop(context: Context, marker: Marker, timerCount: PopWorkTimerCount?, carParkingFloorInfo: TakingCarBean.CarParkingFloorInfo? = null, cancelWork: (() -> Unit)) {
    setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
        override fun getInfoContents(marker: Marker?): View? {
            return null
        }

        override fun getInfoWindow(infoMarker: Marker): View {
            // A non-null parkingFloor selects the floor layout; otherwise the timer layout is
            // used.
            val popView: View = if (carParkingFloorInfo?.parkingFloor != null) {
                val pop = LayoutInflater.from(context).inflate(R.layout.layout_car_marker_floor_info_pop, null)
                val tvPopContent = pop.findViewById<TextView>(R.id.tv_floor_info)
                // Any 层 or 区 suffix is stripped before being added back, so it is not doubled. For
                // example, floor "B2层", zone "A" and parkingNo "12" give "B2层  A区-12"; an empty
                // parkingNo drops the "-12" part.
                tvPopContent.text = "${carParkingFloorInfo.parkingFloor?.replace("层", "")}层  ${carParkingFloorInfo.parkingZone?.replace("区", "")}区${if (carParkingFloorInfo.parkingNo.isNullOrEmpty()) {
                    ""
                } else {
                    "-" + carParkingFloorInfo.parkingNo
                }}"
                pop
            } else {
                val pop = LayoutInflater.from(context).inflate(R.layout.layout_car_marker_info_pop, null)
                val tvPopContent = pop.findViewById<TextView>(R.id.tv_wait_time)

                if (null != timerCount) {
                    // The callback gets a pair. When second is true, the timer is cancelled and
                    // cancelWork runs; otherwise first becomes the pop text.
                    timerCount.updateTimerStatus {
                        if (it.second) {
                            timerCount.cancel()
                            cancelWork()
                        } else {
                            tvPopContent.text = it.first
                        }
                    }
                    timerCount.start()
                } else {
                    // Without a timer, a fixed string resource is shown in place of a countdown.
                    tvPopContent.text = context.resources.getString(R.string.taking_car)
                }
                pop
            }

            return popView
        }
    })

    // Unlike the other pops, showInfoWindow is called here without first checking whether the
    // window is already shown.
    marker.showInfoWindow()
}

/**
 * 函数名 ：initRoute
 * 函数作用 : 规划起终点之间的路线
 */
fun AMap.initRoute(context: Context, routeResultListener: OnRouteResultListener, startPoint: LatLonPoint, endPoint: LatLonPoint, walk: Boolean = false) {
    //获取RouteSearch 对象
    val search = RouteSearch(context)
    // Results arrive asynchronously through routeResultListener, so this function returns before
    // any route is known.
    search.setRouteSearchListener(routeResultListener)//设置数据回调监听器

    //初始化query对象，fromAndTo是包含起终点信息, FromAndTo(起点坐标,终点坐标)
    val fromAndToPoint = RouteSearch.FromAndTo(startPoint, endPoint)
    //计算驾车路线
    if (!walk) {
        // The drive query passes ROUTE_TYPE_DRIVE as the mode, null for pass-by points and avoid
        // areas, and an empty avoid road.
        val query = RouteSearch.DriveRouteQuery(fromAndToPoint, ROUTE_TYPE_DRIVE, null, null,
            "")
        search.calculateDriveRouteAsyn(query)
    } else {
        val query: RouteSearch.WalkRouteQuery = RouteSearch.WalkRouteQuery(fromAndToPoint)

        search.calculateWalkRouteAsyn(query) // 步行规划路线计算
    }
}

/**
 * 函数名 ：pairPoints
 * 函数作用 : 转化为起终点信息
 */
fun AMap.pairPoints(startLatLng: LatLng, endLatLng: LatLng): Pair<LatLonPoint, LatLonPoint> {
    // Converts the map's LatLng values to the search type LatLonPoint that initRoute expects,
    // start first and end second.
    return Pair(LatLonPoint(startLatLng.latitude, startLatLng.longitude), LatLonPoint(endLatLng.latitude, endLatLng.longitude))
}

fun AMap.addParkingCircleBar(context: Context, latLng: LatLng, radius: Double = 0.00): Circle {
    // radius defaults to 0.00; the drawing itself is delegated to ParkingOverlay together with
    // this map.
    return ParkingOverlay.addParkingCircleBar(context, this, latLng, radius)
}

fun AMap.addParkingPolyBar(context: Context, latLngList: MutableList<LatLng>): Polygon {
    return ParkingOverlay.addParkingPolyBar(context, this, latLngList)
}

/**
 * 函数名 ：addCarParkingMarkers
 * 函数作用 : 添加多个停车点
 */
fun AMap.addCarParkingMarkers(context: Context, parkingDataList: List<TakingCarBean.ParkingWorkList>?, polyBar: ((list: MutableList<Pair<TakingCarBean.ParkingWorkList, Polygon>>) -> Unit), circleBar: ((list: MutableList<Pair<TakingCarBean.ParkingWorkList, Circle>>) -> Unit)): List<Marker> {
    val markerOptionsList: MutableList<MarkerOptions> = mutableListOf()
    val polyBarList: MutableList<Pair<TakingCarBean.ParkingWorkList, Polygon>> = mutableListOf()
    val circleBarList: MutableList<Pair<TakingCarBean.ParkingWorkList, Circle>> = mutableListOf()

    // Each parking gets one overlay: a polygon from outPoints when radius is null, empty if
    // outPoints is also null; otherwise a circle of that radius around lat and lon.
    parkingDataList?.forEach {
        if (it.radius == null) {
            val latLng = mutableListOf<LatLng>()
            it.outPoints?.forEach { points ->
                latLng.add(LatLng(points.lat, points.lon))
            }

            val parkingPolyBar = addParkingPolyBar(context, latLng)
            polyBarList.add(Pair(it, parkingPolyBar))
        } else {
            val parkingCircleBar = addParkingCircleBar(context, LatLng(it.lat, it.lon), it.radius!!)
            circleBarList.add(Pair(it, parkingCircleBar))
        }

        // Bonus parkings take the reward layout first; after that, a useParkPlaceCount of 0
        // selects the zero layout.
        val markerOptions = when {
            it.bonusFlag == true -> {
                getCarParkingMarkerOptions(context, R.layout.layout_parking_marker_reward, it)
            }
            it.useParkPlaceCount == 0 -> getCarParkingMarkerOptions(context, R.layout.layout_parking_marker_zero, it)
            else -> getCarParkingMarkerOptions(context, R.layout.layout_parking_marker, it)
        }

        markerOptions.let { option -> markerOptionsList.add(option) }
    }
    // The overlay lists go to the callbacks before the markers are added. The markers are returned
    // rather than stored, so clearMarkers never removes them.
    polyBar(polyBarList)
    circleBar(circleBarList)
    return addMarkers(markerOptionsList, false)
}

/**
 * 函数名 ：getCarParkingMarkerOptions
 * 函数作用 : 添加一个停车点
 */
private fun getCarParkingMarkerOptions(context: Context, layoutResource: Int, parkingBean: TakingCarBean.ParkingWorkList): MarkerOptions {
    // The title carries the ParkingWorkList JSON. Unlike getMarkerOptions there is no cache
    // lookup, so a view is inflated and rendered for every marker.
    val json = GsonUtils.toJson(parkingBean)
    return MarkerOptions().position(LatLng(parkingBean.lat, parkingBean.lon))
        .icon(BitmapDescriptorFactory.fromView(getCarParkingMarkerView(context, layoutResource, parkingBean))).title(json)
        .snippet("").anchor(0f, 0.7878f).zIndex(12f)
}

/**
 * 函数名 ：getCarParkingMarkerView
 * 函数作用 : 获取车辆停车点图标
 */
private fun getCarParkingMarkerView(context: Context, layoutResource: Int, parkingInfo: TakingCarBean.ParkingWorkList): View {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val markerView = layoutInflater.inflate(layoutResource, null)
    // Both lookups are used through let, so a layout without tv_work_count or iv_parking_tag is
    // left as it was inflated.
    val tvWorkCount = markerView.findViewById<TextView>(R.id.tv_work_count)
    val ivParkingTag = markerView.findViewById<ImageView>(R.id.iv_parking_tag)

    tvWorkCount?.let { it.text = parkingInfo.useParkPlaceCount.toString() }
    // The tag icon is hidden on every car-parking marker built here.
    ivParkingTag?.let { it.visibility = View.GONE }

    return markerView
}

/**
 * 函数名 ：showCarParkingMarkerPop
 * 函数作用 : 展示停车点pop
 */
fun AMap.showCarParkingMarkerPop(context: Context, marker: Marker, tips: String) {
    // Replaces the map's adapter with a fixed tips pop. The tips string is captured, so showing
    // different text needs another call.
    setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
        override fun getInfoContents(marker: Marker?): View? {
            return null
        }

        override fun getInfoWindow(infoMarker: Marker): View {
            val popView: View =
                LayoutInflater.from(context).inflate(R.layout.layout_car_parking_marker_info_pop, null)
            val tvPopContent = popView.findViewById<TextView>(R.id.tv_parking_tips)

            tvPopContent.text = tips

            return popView
        }
    })
    if (!marker.isInfoWindowShown) {
        marker.showInfoWindow()
    }
}

/**
 * 函数名 ：addRescuingParkingMarker
 * 函数作用 : 添加救援中还车点图标
 */
fun AMap.addRescuingParkingMarker(context: Context, parkingInfoBean: RescueInfo): Marker? {
    // Returns null and draws nothing unless both return-parking coordinates are present.
    if (null != parkingInfoBean.returnParkingLat && null != parkingInfoBean.returnParkingLon) {
        // The count is handled as text: a null count shows "0" and picks the zero layout, just as
        // a count already equal to "0" does.
        val useParkPlaceCount = parkingInfoBean.useParkPlaceCount ?: "0"

        val markerLayoutRes: Int =
            if (useParkPlaceCount == "0") {
                R.layout.layout_parking_marker_zero
            } else {
                R.layout.layout_parking_marker
            }

        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val markerView = layoutInflater.inflate(markerLayoutRes, null)
        val tvWorkCount = markerView.findViewById<TextView>(R.id.tv_work_count)
        val ivParkingTag = markerView.findViewById<ImageView>(R.id.iv_parking_tag)

        tvWorkCount?.let { it.text = useParkPlaceCount }
        ivParkingTag?.let { it.visibility = View.GONE }

        val addMarker: Marker? = addMarker(
            MarkerOptions().position(
                LatLng(
                    parkingInfoBean.returnParkingLat!!,
                    parkingInfoBean.returnParkingLon!!
                )
            )
                .icon(BitmapDescriptorFactory.fromView(markerView)).title("")
                .snippet("").anchor(0f, 0.7878f).zIndex(12f)
        )

        // This label adapter replaces the map's adapter, so any pop installed earlier is not used
        // for later showings on this map.
        setInfoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker?): View? {
                return null
            }

            override fun getInfoWindow(infoMarker: Marker): View {
                val popView: View =
                    LayoutInflater.from(context).inflate(R.layout.layout_car_parking_marker_info_pop, null)
                val tvPopContent = popView.findViewById<TextView>(R.id.tv_parking_tips)

                tvPopContent.text = "还车点"

                return popView
            }
        })

        if (null != addMarker) {
            if (!addMarker.isInfoWindowShown) {
                addMarker.showInfoWindow()
            }
        }

        val latLngList = mutableListOf<LatLng>()
        // points is used first and outPoints is the fallback return area; when both are null, an
        // empty list goes to addParkingPolyBar.
        if (null != parkingInfoBean.points) {
            parkingInfoBean.points!!.forEach { points ->
                latLngList.add(LatLng(points.lat, points.lon))
            }
        } else {
            //设置的还车区域
            parkingInfoBean.outPoints?.forEach { outPoints ->
                latLngList.add(LatLng(outPoints.lat, outPoints.lon))
            }
        }

        // The polygon is drawn but not returned, so only the marker reaches the caller.
        addParkingPolyBar(context, latLngList)

        return addMarker
    } else {
        return null
    }
}
