/*
 * Pairs a list of cars with a list of parking lots in one data class; every property is a mutable
 * var.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.search.model

data class CarAndParkingBean(var carList: List<CarList>, var parkingList: List<ParkingList>) {
    data class CarList(
            var parkingId: String, var plateNum: String,
            var carId: String
    )

    data class ParkingList(
            var parkingId: String,
            var parkingName: String
    )
}
