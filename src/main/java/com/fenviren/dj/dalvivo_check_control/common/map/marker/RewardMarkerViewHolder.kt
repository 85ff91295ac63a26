/*
 * Supplies the reward marker layout; each markerView read inflates a new view.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R

class RewardMarkerViewHolder(context: Context)
    : BaseMarkerViewHolder(context, R.layout.layout_parking_marker_reward)
