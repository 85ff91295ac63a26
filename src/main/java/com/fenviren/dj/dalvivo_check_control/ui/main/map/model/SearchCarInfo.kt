package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

/**
 * 搜索车辆
 */
data class SearchCarInfo(
    var plateNum: String,
    var parkingId: String,
    var carId: String,
    var lat: Double,
    var lon: Double,
    var jumpPage: String?,  //跳转页
    var taskNo:String?,
    var showType: Int?
)
