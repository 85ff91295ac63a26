package com.fenviren.dj.dalvivo_check_control.ui.main.tool.model

/**
 * @param selectOrderStartTime 开始时间
 * @param selectOrderEndTime 结束时间
 */
data class NoOrderTimeRuleBean(
    val selectOrderStartTime: Int,
    val selectOrderEndTime: Int
)
