package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * Every field is mutable, so an instance can be changed in place; listTaskType may be null rather
 * than empty.
 */
data class GridCarBean(
    var carId: String,//车辆id
    var plateNum: String,//车牌号
    var state: String,//车辆工作状态
    var stateDesc: String,//车辆工作状态描述
    var carTypeName: String,//车型简称
    var power: Int,//电池电量
    var energy: Int,//剩余电量
    var remainMileage: Int,//剩余里程
    var listTaskType: MutableList<WorkDescInfo>?//当前车辆下工作
)
