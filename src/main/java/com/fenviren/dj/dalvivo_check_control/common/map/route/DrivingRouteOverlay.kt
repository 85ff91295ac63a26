package com.fenviren.dj.dalvivo_check_control.common.map.route

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

/**
 * A driving path on the map, in blue; the points it passes through, if any, get orange markers.
 */
class DrivingRouteOverlay(context: Context,
                          aMap: AMap,
                          private val drivePath: DrivePath,
                          start: LatLonPoint,
                          end: LatLonPoint,
                          private val throughPointList: List<LatLonPoint>?)
    : RouteOverlay(context, aMap, start, end) {

    override fun getStepPolylines(): List<List<LatLonPoint>> = drivePath.steps.map { it.polyline }

    override fun getRouteColor(): Int = Color.parseColor("#537EDC")

    /**
     * A colourful line shows each stretch in its traffic colour; the planned paths carry no traffic state, so the
     * line is drawn in the one route colour either way.
     */
    fun setIsColorfulline(isColorfulline: Boolean) {
    }

    /**
     * Through-point markers go on after the line and the start and end markers; addPointMarker
     * records them, so removeFromMap clears them too.
     */
    override fun addToMap() {
        super.addToMap()
        // A null list adds no markers.
        throughPointList?.forEach { addPointMarker(it, BitmapDescriptorFactory.HUE_ORANGE) }
    }
}
