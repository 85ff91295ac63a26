package com.fenviren.dj.dalvivo_check_control.ui.main.near.model

/**
 * The order counts and cash figures are nullable, while descOne, descOneValue and descTwoValue are
 * non-null and var, so they can be filled in after construction.
 */
data class NearParkingOrderBean(
    val desc: String,//描述
    val pickedOrders: Double?,//已取车订单数（订单数）
    val returnOrders: Double?,//已还车订单数（订单数）
    val dayCash: Double?,//昨日停车收入（元）
    val weekCash: Double?,//上周停车收入（元）
    val orderRate: String?,//订单返回率（百分比）
    val parkingDayAvgCash: Double?,//日均停车收入（元）

    //随意填充，代表图标和描述,默认都有，第二个可能没有
    var descOne: String,//描述
    var descOneValue: String,//描述的值
    var descTwo: String?,//描述
    var descTwoValue: String,//描述的值
) {
    /**
     * Nested type only; nothing in NearParkingOrderBean holds a ParkingData, and parkingSpace is a
     * String rather than a number.
     */
    data class ParkingData(
        val parkingId: String,//停车点ID
        val parkingKindName: String,//停车点类别名称
        val parkingName: String,//停车点名称
        val parkingSpace: String//车位空置数
    )
}
