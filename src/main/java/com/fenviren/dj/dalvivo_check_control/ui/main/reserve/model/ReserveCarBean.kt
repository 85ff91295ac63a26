/*
 * Response models for the reservable-car list. A page holds a lastPage flag and a car list. Each
 * car carries state, charge, range, distance, parking, coordinates and optional pending-task
 * descriptions.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model

/**
 * The list is nullable, so readers must handle null as well as an empty page.
 */
data class ReserveCarBean(var lastPage: Boolean, var list: List<ReserveCarInfo>?) {

    data class ReserveCarInfo(
            var carId: String,
            var carTypeName: String,
            var plateNum: String,
            var stateName: String?,
            var stopReason: String?,
            var energy: Int,
            var remainMileage: Int, //剩余续航
            var onLineName: String,
            var power: Int,
            var powerNameDesc: String,
            var parkingId: String,
            var parkingName: String,
            var carDistance: Double,
            var lat: Double, //纬度
            var lon: Double, //经度
            var listTaskInfoDesc: List<WorkDescInfo>?
    )
}
