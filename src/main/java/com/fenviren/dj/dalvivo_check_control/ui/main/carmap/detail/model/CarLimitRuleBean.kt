package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.model

import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.TrafficRestrictionBean

/**
 * 车辆限行规则：今明两天是否限行，以及城市、时段、区域和规则说明
 */
data class CarLimitRuleBean(
    val restrictionResponse: TrafficRestrictionBean,
    val cityName: String?,
    val title: String?,//限行时段
    val plateNum: String?,
    val carTypeName: String?,
    val area: String?,//限行区域
    val summary: String?//限行规则
)
