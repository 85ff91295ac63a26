/*
 * Handles AMap route search callbacks by drawing the first returned path as an overlay on aMap and
 * passing its length as text to routeDistance. The walk flag chooses which callback is handled:
 * walking results when true, driving results when false, and bus and ride results are ignored.
 * Each drawn result first clears both stored overlays, so only the latest route stays on the map.
 * A failed search reports an empty string instead of a distance. fitRoute later re-centres the
 * camera on the stored route.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.route

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDouble4

/**
 * routeDistance gets formatted distance text or an empty string; zoomToSpan decides whether the
 * camera fits each newly drawn route.
 */
class OnRouteResultListener(val context: Context,
                            private val aMap: AMap,
                            private val routeDistance: (String) -> Unit,
                            val walk: Boolean = false,
                            val zoomToSpan: Boolean = false)
    : RouteSearch.OnRouteSearchListener {

    /**
     * Because walk is fixed per instance, only one of these two overlays is ever assigned.
     */
    private var mDrivingRouteOverlay: DrivingRouteOverlay? = null
    private var mWalkRouteOverlay: WalkRouteOverlay? = null

    init {
        if (null != mDrivingRouteOverlay) mDrivingRouteOverlay?.removeFromMap()
        if (null != mWalkRouteOverlay) mWalkRouteOverlay?.removeFromMap()
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        if (walk) return
        onDriveRoute(errorCode, result)
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {}

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {}

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        if (!walk) return
        onWalkRoute(errorCode, result)
    }

    private fun onWalkRoute(errorCode: Int, result: WalkRouteResult?) {
        if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
            // If the search succeeds but returns no path, routeDistance is not called and the
            // previous overlay stays drawn.
            if (null != result && null != result.paths && result.paths.size > 0) {
                val path = result.paths[0]
                if (path != null) {
                    // Walking distances are always converted to kilometres with no unit suffix,
                    // e.g. 500 m gives 0.5 before formatDouble4.
                    routeDistance((path.distance / 1000).toDouble().formatDouble4())
                    clearRouteOverlay()
                    val walkRouteOverlay = WalkRouteOverlay(context, aMap, path,
                            result.startPos, result.targetPos)
                    walkRouteOverlay.setRouteWidth(15f)
                    walkRouteOverlay.setNodeIconVisibility(false)
                    walkRouteOverlay.removeFromMap()
                    walkRouteOverlay.addToMap()
                    if (zoomToSpan) walkRouteOverlay.zoomToSpan()
                    mWalkRouteOverlay = walkRouteOverlay
                }
            }
        } else {
            // An empty string tells the caller the search failed.
            routeDistance("")
        }
    }

    private fun onDriveRoute(errorCode: Int, result: DriveRouteResult?) {
        if (AMapException.CODE_AMAP_SUCCESS == errorCode) {
            if (null != result && null != result.paths && result.paths.size > 0) {
                val path = result.paths[0]
                if (path != null) {
                    // Under one kilometre the distance is shown in metres, otherwise in kilometres
                    routeDistance(if (path.distance < 1000) {
                        // Example: 850.6 m is truncated by toInt to 850 and shown as "850" plus
                        // INNER_DISTANCE; exactly 1000 m takes the kilometre branch as 1.0.
                        path.distance.toInt().toString() + INNER_DISTANCE
                    } else {
                        (path.distance / 1000).toDouble().formatDouble4()
                    })
                    clearRouteOverlay()
                    val drivingRouteOverlay = DrivingRouteOverlay(context, aMap, path,
                            result.startPos, result.targetPos, null)
                    drivingRouteOverlay.setRouteWidth(15f)
                    drivingRouteOverlay.setNodeIconVisibility(false)
                    drivingRouteOverlay.setIsColorfulline(false)
                    drivingRouteOverlay.removeFromMap()
                    drivingRouteOverlay.addToMap()
                    if (zoomToSpan) drivingRouteOverlay.zoomToSpan()
                    mDrivingRouteOverlay = drivingRouteOverlay
                }
            }
        } else {
            routeDistance("")
        }
    }

    /**
     * Runs before each new route is drawn; the stored references are kept after removal.
     */
    fun clearRouteOverlay() {
        if (null != mDrivingRouteOverlay) mDrivingRouteOverlay?.removeFromMap()
        if (null != mWalkRouteOverlay) mWalkRouteOverlay?.removeFromMap()
    }

    /** Moves the camera to the drawn route again, as after the search. */
    fun fitRoute() {
        // Whichever overlay this instance has drawn is refitted; the other one stays null.
        mDrivingRouteOverlay?.zoomToSpan()
        mWalkRouteOverlay?.zoomToSpan()
    }

    companion object {
        /**
         * Unit suffix appended only to driving distances under 1000 m.
         */
        const val INNER_DISTANCE = "米"
    }
}
