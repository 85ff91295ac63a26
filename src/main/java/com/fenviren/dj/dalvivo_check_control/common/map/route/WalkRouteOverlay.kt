/*
 * Draws a walking route with RouteOverlay's shared drawing: this class supplies the walk path's
 * step points and a green line colour, and adds no markers of its own.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.route

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.WalkPath

/**
 * A walking path on the map, in green.
 */
class WalkRouteOverlay(context: Context,
                       aMap: AMap,
                       private val walkPath: WalkPath,
                       start: LatLonPoint,
                       end: LatLonPoint)
    : RouteOverlay(context, aMap, start, end) {

    /**
     * One point list per walk step, kept in step order.
     */
    override fun getStepPolylines(): List<List<LatLonPoint>> = walkPath.steps.map { it.polyline }

    override fun getRouteColor(): Int = Color.parseColor("#6DB74D")
}
