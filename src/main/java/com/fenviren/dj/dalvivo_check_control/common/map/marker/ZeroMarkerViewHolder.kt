/*
 * Supplies the zero parking marker layout, so each markerView read inflates a new view from it.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

class ZeroMarkerViewHolder(context: Context)
    : BaseMarkerViewHolder(context, R.layout.layout_parking_marker_zero) {

    fun setData(mapParkingBean: MapParkingBean) {
    }
}
