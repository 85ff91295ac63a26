/*
 * Describes one gas station with coordinates, an optional list of OilPricesInfo entries, and a
 * distance that may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

data class OilStationDetailBean(
    val gasAddress: String,
    val gasAddressLatitude: Double,
    val gasAddressLongitude: Double,
    val gasId: String,
    val gasName: String,
    val gasType: Int,
    val oilPrices: List<OilPricesInfo>?,
    val personToGasDistance: Double?
)
