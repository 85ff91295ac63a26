/*
 * Holds one selectable oil number option with its display name.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

data class OilNosBean(
    val oilNo: Int,
    val oilNoName: String,
    var isSelected: Boolean
)
