/*
 * Holds one nearby parking lot's data, nullable except the address, and picks the coordinate to
 * use for its entrance.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.model

data class NearParkingListBean(
    var parkingId: String?,
    var parkingName: String?,
    var parkingAddress: String,
    var lon: Double?,
    var lat: Double?,
    val entranceLatitude: Double?,
    val entranceLongitude: Double?,
    var parkPlaceCount: Int?,
    var useParkPlaceCount: Int?,
    var superStopTop: Int?,
    var carCount: Int?,
    var parkingKind: Int?,
    var parkingKindName: String?,
    var parkingTag: String?,
    var parkingTagDesc: String?,
    var parkingUseType: Int?,
    var distance: Double?,
    var distanceDesc: String?,
    var collected: Boolean?
){
    // Entrance coordinate, falling back to the parking coordinate, then 0.0
    fun getELat(): Double {
        // Example: entranceLatitude null and lat 31.2 gives 31.2; both null gives 0.0.
        return entranceLatitude?:(lat?:0.0)
    }
    /**
     * Each axis falls back on its own, so a result can pair the entrance latitude with the lot's
     * longitude.
     */
    fun getELon(): Double {
        return entranceLongitude?:(lon?:0.0)
    }
}
