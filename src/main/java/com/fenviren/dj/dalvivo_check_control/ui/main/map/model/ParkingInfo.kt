/*
 * Holds the data for one parking location: coordinates, occupancy and top figures, nullable
 * per-category task counts, optional radius and point lists, and the cars it contains. Each car is
 * a nested CarInfo record that links to transfer and task summary lists. Both are data classes
 * with no behaviour, so equality, hashing and copy come from their constructor properties.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * Every property except realScheduleNum and expectScheduleNum is var, so instances can change
 * after construction. That includes carList, so an instance used as a map key can change its hash
 * code.
 */
data class ParkingInfo(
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
    var distance: Double,
    var batteryChargeTaskCount: Int?,
    var oilTaskCount: Int?,
    var sendChargeTaskCount: Int?,
    var pickChargeTaskCount: Int?,
    var cleanTaskCount: Int?,
    var overDispatchCount: Int?,
    var appointDispatchCount: Int?,
    var funDispatchCount: Int?,
    var radius: Double?,
    var outPoints: List<Map<String, Double>>?,
    var points: List<Map<String, Double>>?,
    var carList: List<CarInfo>?,
    var collected: Boolean?,
    val realScheduleNum: Int?,
    val expectScheduleNum: Int?
) {
    /**
     * CarInfo is a nested class, not an inner class, so it holds no reference to a ParkingInfo and
     * can be built on its own. Only parkingTimeDesc and trafficRestriction are read-only.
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
        var chargeTaskTime: String?,
        var finishTaskTip: String?,
        var listParkings: List<AssignTransferWorkInfo>?,

        var taskSimpleInfoList: List<WorkDescInfo>?,

        val parkingTimeDesc: String?,

        val trafficRestriction: TrafficRestrictionBean?
    )
}
