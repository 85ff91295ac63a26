/*
 * Models one parking point's summary together with the cars at it; ChangeCarBean nests a CarInfo
 * for each car, and each car carries its own list of WorkDescInfo task entries.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.model

import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * Every field is a nullable var, so callers must handle absent values; the used and total space
 * counts are stored separately and not derived from each other here.
 */
data class ChangeCarBean(
    /** 停车点id */
    var parkingId: String?,
    /** 停车点名称 */
    var parkingName: String?,
    /** 停车点类型 */
    var parkingKind: Int?,
    /** 停车点类型名称 */
    var parkingKindName: String?,
    /** 已用停车位 */
    var useParkPlaceCount: Int?,
    /** 总停车位 */
    var parkPlaceCount: Int?,
    /** 用户可用超级坐标点数量 */
    var userSuperStopTop: Int?,
    /** 总用超级坐标点数量 */
    var superStopTop: Int?,
    var carList:List<CarInfo>?
){
    /**
     * Unlike every other field, display and showType are non-null, so they must be given when
     * building a CarInfo.
     */
    data class CarInfo(
        /** 车辆ID */
        var carId: String?,
        /** 车型名称 */
        var carTypeName: String?,
        /** 车牌号 */
        var plateNum: String?,
        /** 状态 */
        var state: String?,
        /** 状态文字 */
        var stateName: String?,
        /** 次状态 */
        var substate: String?,
        /** 次状态文字描述 */
        var substateName: String?,
        /** 能源 */
        var energy: Int?,
        /** 能源类型 */
        var power: Int?,
        /** 能源类型文字描述 */
        var powerName: String?,
        /** 是否启用状态 */
        var display:Boolean,
        /** 作业人员名称 */
        var workUserName:String?,
        var showType:Int,
        var taskSimpleInfoList:List<WorkDescInfo>?,
    )
}
