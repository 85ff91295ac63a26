/*
 * Holds one nearby parking lot's data: coordinates, identity, kind, place counts and optional
 * flags, plus an optional list of cars there. Each car carries its state, energy and power
 * readings, worker contact, and optional task and traffic-restriction details. Every field except
 * trafficRestriction is a var.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.model

import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.TrafficRestrictionBean
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * As a data class, equals, hashCode and copy cover all sixteen properties.
 */
data class NearParkingInfo(
    var lon: Double,
    var lat: Double,
    var parkingId: String,
    var parkingName: String,
    var parkingKind: Int,
    var parkingKindName: String,
    var useParkPlaceCount: Int,
    var parkPlaceCount: Int,
    var userSuperStopTop: Int,
    var superStopTop: Int,
    var lowPower: Int?,
    var lowOil: Int?,
    var distanceDesc: String?,
    var collected: Boolean?, // 是否关注
    var carList: List<CarInfo>? ,
    var parkingDataButton: Boolean?,
) {
    /**
     * Referenced as NearParkingInfo.CarInfo; it holds no link back to its lot.
     */
    data class CarInfo(
        var carId: String,
        var carTypeName: String,
        var plateNum: String,
        var state: String,
        var stateName: String,
        var substate: String,
        var substateName: String,
        var energy: Int,
        var power: Int,
        var powerName: String,
        var workUserName: String?,
        var workUserPhone: String,
        var showType: Int,
        var chargeTaskTime: String?, // 充电任务时间
        var finishTaskTip: String?, // 任务完成时提示
        var taskSimpleInfoList: List<WorkDescInfo>?,  // 任务描述
        val trafficRestriction: TrafficRestrictionBean?, // 限行信息
    )
}
