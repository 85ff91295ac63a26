/*
 * Holds one map parking point, with its position, capacity, car and task counts, reward figures
 * and a color priority, and is Serializable so it can be passed as a whole. The entrance getters
 * fall back to the point's own coordinates when no entrance is set, and the companion constants
 * match the values carried in colorType.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.map.model

import java.io.Serializable

data class MapParkingBean(
        var parkingId: String,
        var parkingName: String,
        var lat: Double,
        var lon: Double,
        var entranceLatitude: Double?,
        var entranceLongitude: Double?,
        var parkPlaceCount: Int?,
        var useParkPlaceCount: Int?,
        var superStopTop: Int?,
        var carCount: Int,
        var parkingKind: Int,
        var parkingTag: String,
        var parkingUseType: Int?,
        var distance: Double,
        var taskNum: Int,
        var hasTaskCarCount: Int,
        var hintNum: Boolean,
        var showWorkNum: Boolean,
    var collected: Boolean?,
    var parkingSupplyType: Int?,//-1 补充车辆停车点 0优质停车点  1特殊停车点
    var bonusCarNum: Int?,//特殊停车点可发奖励车辆数量
    var bonusScore: Double?,//特殊停车点到点签到固定奖励
    var bonusEndTime: Long?,//特殊停车点奖励失效时间
 val carScheduleNum:Int?//调度量
    , val hasOilTask:Boolean?//是否有加油单 true有 false无
    , val hasChargeTask:Boolean?//是否有充电单 true有 false无
    , val hasTagCheckTask:Boolean?//是否有排查单 true有 false无
    , val checkParking:Boolean?//是否有查停点单 true有 false无
    , val colorType:Int?//颜色类型 3高优(蓝色) 1低优（红色） 2初始化颜色(灰色)
) :Serializable {

    /**
     * Returns the entrance latitude, or lat when entranceLatitude is null, so a caller always gets
     * a coordinate.
     */
    fun getELat(): Double {
        return entranceLatitude ?: lat
    }

    /**
     * Falls back to lon in the same way.
     */
    fun getELon(): Double {
        return entranceLongitude ?: lon
    }

    companion object{

        const val RED_COLOR=1//1低优（红色）
        const val GRAY_COLOR=2//2初始化颜色(灰色)
        const val BLUE_COLOR=3// 3高优(蓝色)

    }
}
