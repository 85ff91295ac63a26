package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model

/**
 *<p>
 * 空闲奖励调度车辆
 *</p>
 */
data class IdleCarBean(
        // 车辆id
        var carId:String,
        // 车辆车牌号
        var plateNum:String,
        // 车辆去往停车点的 id
        var toParkingIDs:String,
        // 车辆状态
        var state:String,
        // 车辆状态描述
        var stateDesc:String,
        // 车辆运送时间
        var toParkingTime:Long,
        // 车辆类型
        var carTypeName:String,
        // 车辆当前电量
        var power:Int,
        // 车辆电池电量
        var energy:Int,
        // 车辆当前续航
        var remainMileage:Int,
        // 车辆当前电压
        var voltage:Double,
        // 车辆当前在线情况
        var onlineStatus:String,
        // 车辆 经度
        var eLon:Double,
        // 车辆 纬度
        var eLat:Double
)
