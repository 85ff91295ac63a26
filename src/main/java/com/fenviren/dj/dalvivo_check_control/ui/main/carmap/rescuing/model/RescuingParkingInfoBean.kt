/*
 * Carries a return parking's id and name with its latitude and longitude.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model

data class RescuingParkingInfoBean(
    val lat: Double,
    val lon: Double,
    val returnParkingName: String,
    val returnParkingId: String
)
