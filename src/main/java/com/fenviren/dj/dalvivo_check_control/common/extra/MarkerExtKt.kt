package com.fenviren.dj.dalvivo_check_control.common.extra

import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

/**
 * 将停车场信息绑定到Marker
 * @receiver Marker
 * @param info MapParkingBean
 */
fun Marker.setParkingMarkerInfo(info: MapParkingBean) {
    `object` = info
}

/**
 * 获取已经跟Marker绑定的数据
 * @receiver Marker
 * @return MapParkingBean
 */
fun Marker.getParkingMarkerInfo(): MapParkingBean {
    // Throws ClassCastException if the Marker object is not a MapParkingBean.
    return `object` as MapParkingBean
}

/**
 * 将停车场信息转成JSON存储到title
 * @receiver MarkerOptions
 * @param info MapParkingBean
 * @return MarkerOptions
 */
fun MarkerOptions.setParkingMarkerInfo(info: MapParkingBean): MarkerOptions {
    // The bean is kept as JSON in the title, so any title set elsewhere replaces it.
    return title(Gson().toJson(info))
}
