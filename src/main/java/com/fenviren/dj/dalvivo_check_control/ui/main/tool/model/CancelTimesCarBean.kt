/*
 * Carries one page of car records, with lastPage flagging the final page and a list that may be
 * null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.model

data class CancelTimesCarBean(
    val lastPage: Boolean,
    val list: List<CancelTimesCarInfo>?
) {
    /**
     * Holds one car; powerName, carStatusDesc and showType may be null.
     */
    data class CancelTimesCarInfo(
        val carId: String,
        val plateNum: String,
        val carTypeName: String,
        val powerName: String?,
        val energy: Int,
        val carStatusDesc: String?,
        val parkingTime: Int,
        val parkingName: String,//网点名称
        val distance: Double,
        val showType: Int?
    )
}
