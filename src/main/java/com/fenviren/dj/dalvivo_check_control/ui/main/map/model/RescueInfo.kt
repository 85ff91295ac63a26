/*
 * Carries one task record (user, car, position, timing, status and parking data) as a data class
 * with no logic of its own; equality, hashing, copy and toString are generated from every
 * constructor property.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.Points

/**
 * Changing a var field changes hashCode, so instances used as map keys or held in hash-based sets
 * should not be mutated.
 */
data class RescueInfo(
    var taskNo: String,
    var userName: String,
    var userSim: String,
    var carId: String,
    var plateNum: String,
    var carTypeName: String,
    var power: String,
    var lat: Double,
    var lon: Double,
    var createTime: Long,
    var waitingSeconds: Int,
    var taskStatus: String,
    var taskStatusDes: String,
    var parkingId: String,
    var parkingName: String,
    var taskType: String,
    var taskTypeDesc: String,
    var voltageDesc: String?,
    var onLineName: String?,
    var stopReason: String?,
    var remainMileage: String?,
    var parkingTimeDesc: String?,
    var score: Double?,
    val returnParkingId: String?,
    val outPoints: List<Points>?,
    val points: List<Points>?,
    val useParkPlaceCount: String?,
    val returnParkingLon: Double?, /*网点经度*/
    val returnParkingLat: Double? /*网点纬度*/

)
