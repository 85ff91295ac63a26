package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model

/**
 *<p>
 * 奖励调度点
 *</p>
 */
data class IdleParkingBean(
        // 停车点id
        var parkingId:String,
        // 停车点名称
        var parkingName:String,
        // 停车点类型
        var parkingKind:Int,
        // 停车点评分
        var score:Double,
        // 到达停车点时的剩余时间
        var endTime:Long,
        // 距离用户的距离
        var distance:Double
)
