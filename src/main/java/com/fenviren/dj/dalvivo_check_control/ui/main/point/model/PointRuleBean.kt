package com.fenviren.dj.dalvivo_check_control.ui.main.point.model

/**
 * @ Description : 积分规则 数据Bean
 */
data class PointRuleBean(
        //子类
        var childTaskType: String,
        //子类描述
        var childTaskTypeDesc: String,
        //积分
        var workPoint: Double,
        //完成积分上限
        var workPointLimit: Double,
        //次数/规则说明
        var ruleComment: String
)
