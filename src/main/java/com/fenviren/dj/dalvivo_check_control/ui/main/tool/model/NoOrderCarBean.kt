/*
 * Carries one page of cars without orders, with lastPage flagging the final page and a list that
 * may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.model

/**
 * 无单车辆bean
 */
data class NoOrderCarBean(
    val lastPage: Boolean,
    val list: List<NoOrderCarInfo>?
) {
    /**
     * Holds one car; powerName, carState and showType may be null.
     */
    data class NoOrderCarInfo(
        val carId: String,
        val plateNum: String,
        val carTypeName: String,
        val powerName: String?,
        val energy: Int,
        val carState: String?,//状态
        val parkingTime: Double,//停车时间
        val parkingName: String,//网点名称
        val showType: Int?
    )
}
