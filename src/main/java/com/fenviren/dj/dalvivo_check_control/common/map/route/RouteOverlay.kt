package com.fenviren.dj.dalvivo_check_control.common.map.route

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint

/**
 * Draws one planned path on the map: its line from start to end through every step's points, a start and an end
 * marker, and a node marker where each step begins. removeFromMap takes away all that addToMap added.
 */
abstract class RouteOverlay(val context: Context,
                            protected val aMap: AMap,
                            private val startPoint: LatLonPoint,
                            private val endPoint: LatLonPoint) {

    private val mMarkers = mutableListOf<Marker>()
    private val mPolylines = mutableListOf<Polyline>()
    /**
     * Width and node visibility are read when addToMap runs, so set them before it; later changes
     * leave what is drawn as it is.
     */
    private var mRouteWidth = 18f
    private var mNodeIconVisible = true

    /** The points of each step, in order. */
    protected abstract fun getStepPolylines(): List<List<LatLonPoint>>

    protected abstract fun getRouteColor(): Int

    fun setRouteWidth(width: Float) {
        mRouteWidth = width
    }

    fun setNodeIconVisibility(visible: Boolean) {
        mNodeIconVisible = visible
    }

    open fun addToMap() {
        // The line runs start, each step's points in order, then end; an empty step adds no point
        // and no node marker.
        val points = mutableListOf(startPoint.toLatLng())
        getStepPolylines().forEach { step ->
            if (mNodeIconVisible && step.isNotEmpty()) addPointMarker(step[0], BitmapDescriptorFactory.HUE_AZURE)
            step.forEach { points.add(it.toLatLng()) }
        }
        points.add(endPoint.toLatLng())
        // The whole path is one polyline, drawn in a single colour and width.
        mPolylines.add(aMap.addPolyline(PolylineOptions().addAll(points).width(mRouteWidth).color(getRouteColor())))
        addPointMarker(startPoint, BitmapDescriptorFactory.HUE_GREEN)
        addPointMarker(endPoint, BitmapDescriptorFactory.HUE_RED)
    }

    protected fun addPointMarker(point: LatLonPoint, hue: Float) {
        mMarkers.add(aMap.addMarker(MarkerOptions().position(point.toLatLng())
                .icon(BitmapDescriptorFactory.defaultMarker(hue))))
    }

    /**
     * The lists are cleared, so a second call removes nothing and addToMap can draw afresh.
     */
    fun removeFromMap() {
        mMarkers.forEach { it.remove() }
        mMarkers.clear()
        mPolylines.forEach { it.remove() }
        mPolylines.clear()
    }

    /**
     * Moves the camera so the start, the end and every step point show, with a 100-pixel margin.
     */
    fun zoomToSpan() {
        // Start and end are always included, so build has points even when there are no steps.
        val bounds = LatLngBounds.builder().include(startPoint.toLatLng()).include(endPoint.toLatLng())
        getStepPolylines().forEach { step -> step.forEach { bounds.include(it.toLatLng()) } }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
    }

    private fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)
}
