/*
 * Holds one page of nearby parkings; either field may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model

data class RescuingNearParkingBean(
    val lastPage: Boolean?,
    val list: List<RescuingNearParkingInfo>?
) {
    /**
     * One parking's id and name, both non-null.
     */
    data class RescuingNearParkingInfo(
        val parkingId: String,
        val parkingName: String,
    )
}
