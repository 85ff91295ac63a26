package com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.model

import java.io.Serializable

/**
 * 赏单-网点列表项
 */
data class RewardParkingBean(
    /**
     * 网点id
     */
    var parkingId: String,

    /**
     * 网点名称
     */
    var parkingName: String,

    /**
     * 纬度
     */
    var lat: Double,

    /**
     * 经度
     */
    var lon: Double,

    /**
     * 总车位数
     */
    var parkPlaceCount: Int?,

    /**
     * 占用车位数
     */
    var useParkPlaceCount: Int?,

    /**
     * 置顶类型
     */
    var superStopTop: Int?,

    /**
     * 可用车辆
     */
    var carCount: Int,

    /**
     * 网点类型
     */
    var parkingKind: Int,
    /**
     * 网点标签
     */
    var parkingTag: String,
    /**
     * 网点使用类型
     */
    var parkingUseType: Int?,
    /**
     * 距离当前位置距离
     */
    var distance: Double,
    /**
     * 网点任务数
     */
    var taskNum: Int,
    /**
     * 网点有任务的车数量
     */
    var hasTaskCarCount: Int,
    /**
     * 是否展示，任务单数
     */
    var showWorkNum: Boolean,
    /**
     * 是否已采集
     */
    var collected: Boolean?,
    /**
     * [parkingSupplyType] 供电网点类型
     */
    var parkingSupplyType: Int?,
    /**
     * [bonusCarNum] 赏单车辆数
     */
    var bonusCarNum: Int?,
    /**
     * [bonusScore] 置顶额外得分
     */
    var bonusScore: Int?,
    /**
     * [bonusEndTime] 置顶结束时间
     */
    var bonusEndTime: Long?
) : Serializable
