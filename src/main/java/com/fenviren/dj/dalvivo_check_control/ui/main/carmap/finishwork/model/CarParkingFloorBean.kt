package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model

/**
 * describe:   地上车位
 */
data class CarParkingFloorBean(
    var floor: String? = "",
    var area: String? = "",
    var parkingNum: String? = ""
)
