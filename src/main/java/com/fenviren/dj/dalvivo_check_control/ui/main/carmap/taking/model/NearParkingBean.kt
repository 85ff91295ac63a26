package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

/**
 * Coordinates are non-null, but the entrance path coordinates may be null, so callers must check
 * them before drawing an entrance route.
 */
data class NearParkingBean(
    //站点ID
    var parkingId: String,
    //停车点名称
    var parkingName: String,
    //总停车位
    var parkPlaceCount: Int,
    //可用停车位
    var useParkPlaceCount: Int,
    //静默车数量
    var userSuperStopTop: Int,
    //总热点数量
    var superStopTop: Int,
    //定位时间
    var locationTime: String,
    /**
     * 站点类型  P=>停车点    H=>热点    S=>专属站点      N=>内部专属站点  B=>非营运区域
     */
    var parkingKindName: String?,
    //经纬度
    var lat : Double,
    var lon : Double,
    //进场路径的经纬度
    val entranceLatitude: Double?,
    val entranceLongitude: Double?
)
