/*
 * Immutable pair of flags, one for today and one for tomorrow.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

data class TrafficRestrictionBean(
    val today: Boolean,
    val tomorrow: Boolean
)
