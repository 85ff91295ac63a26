/*
 * Supplies the blue parking marker layout, so each markerView read inflates a new view from it.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean

class BlueMarkerViewHolder(context: Context)
    : BaseMarkerViewHolder(context, R.layout.layout_parking_marker_blue) {

    fun setData(mapParkingBean: MapParkingBean) {
    }
}
