package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

/**
 * 车辆基础信息
 * */
data class CarInfoBean(
    var carId: String = "",
    var plateNum: String = "",
    var parkingName: String? = "",
    var workNo: String? = ""
)
