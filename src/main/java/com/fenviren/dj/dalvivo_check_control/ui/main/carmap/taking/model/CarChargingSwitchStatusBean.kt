package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

/**
 * 充电提醒开关状态
 */
data class CarChargingSwitchStatusBean (
    /*
        *	充电运营商
        */
    val operatorId: String?,

    /**
     * 是否开启充电提醒
     */
    val openChargingWarn: Boolean?,

    /**
     * 充电接口(枪口编号)
     */
    val connectorId: String?,

    /**
     * 是否展示充电提醒
     */
    val display: Boolean?
)
