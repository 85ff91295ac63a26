/*
 * Supplies the red triangle parking marker layout, so each markerView read inflates a new view
 * from it.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

class RedTriangleMarkerViewHolder(context: Context)
    : BaseMarkerViewHolder(context, R.layout.layout_parking_marker_red_triangle) {

    fun setData(mapParkingBean: MapParkingBean) {
    }
}
