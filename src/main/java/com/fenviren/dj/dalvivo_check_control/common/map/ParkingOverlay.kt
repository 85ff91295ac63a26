/*
 * Draws parking-area shapes on an AMap, either as a circle or as a polygon. Both use the same
 * stroke colour, fill colour and stroke width of 4. Each function returns the created overlay so
 * the caller can keep a reference to it.
 */
package com.fenviren.dj.dalvivo_check_control.common.map

import android.content.Context
import android.support.v4.content.ContextCompat

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.fenviren.dj.dalvivo_check_control.R

object ParkingOverlay {

    /**
     * 添加圆形网点
     *
     */
    fun addParkingCircleBar(context: Context, aMap: AMap, latLng: LatLng, radius: Double = 0.0): Circle {

        // The radius is in metres, as AMap circles use. The default of 0.0 draws a circle of zero
        // size around the centre.
        return aMap.addCircle(
                CircleOptions()
                        .center(latLng)
                        .radius(radius)
                        .strokeColor(ContextCompat.getColor(context, R.color.c14db4d))
                        .fillColor(ContextCompat.getColor(context, R.color.c260db95f))
                        .strokeWidth(4F)
        )

    }

    /**
     * 添加多边形网点
     *
     */
    fun addParkingPolyBar(context: Context, aMap: AMap, latLngList: List<LatLng>): Polygon {
        val options = PolygonOptions()

        // Points become the polygon's vertices in list order, and the shape is closed back to the
        // first point.
        options.addAll(latLngList)
        options.strokeColor(ContextCompat.getColor(context, R.color.c14db4d))
        options.fillColor(ContextCompat.getColor(context, R.color.c260db95f))
        options.strokeWidth(4F)

        return aMap.addPolygon(options)

    }


}
