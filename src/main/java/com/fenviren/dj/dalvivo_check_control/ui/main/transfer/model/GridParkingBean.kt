/*
 * Holds one page of parking entries, with a flag telling whether it is the last page and a
 * nullable list.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

data class GridParkingBean(
    val lastPage: Boolean,
    val list: List<GridParkingInfo>?
) {

    /**
     * Callers must handle a null score.
     */
    data class GridParkingInfo(
        val parkingId: String,
        val parkingName: String,
        val personToParkingDistance: Double,
        val parkingKind: String,
        val parkingKindDesc: String,
        val score: Int?

    )
}
