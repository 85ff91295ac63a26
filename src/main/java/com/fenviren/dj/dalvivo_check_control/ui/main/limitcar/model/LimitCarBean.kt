/*
 * Models one page of restricted-car results, where lastPage marks the final page and list may be
 * null. Each car carries its parking spot, plate and distance, and may also carry restriction
 * details and a status text.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model

import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.TrafficRestrictionBean

data class LimitCarBean (
    val lastPage: Boolean,
    val list: List<LimitCarInfo>?
){
    data class LimitCarInfo(
        val carId: String,
        val carTypeName: String,
        val distance: Int,
        val parkingId: String,
        val parkingName: String,
        val plateNum: String,
        val restrictionResponse: TrafficRestrictionBean?,
        val carStatusDesc: String?//车辆状态
    )
}
