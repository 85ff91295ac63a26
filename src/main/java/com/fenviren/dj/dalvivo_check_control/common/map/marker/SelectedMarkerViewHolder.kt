/*
 * Supplies the selected marker layout; each markerView read inflates a new view.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R

class SelectedMarkerViewHolder(context: Context) : BaseMarkerViewHolder(context, R.layout.layout_parking_marker_selected)
