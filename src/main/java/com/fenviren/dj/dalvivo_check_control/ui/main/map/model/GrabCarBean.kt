/*
 * Result data returned by MapAPiService.grabCar; its only field may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

data class GrabCarBean(
    val peccancyTraffic: String? //违章限行
)
