/*
 * Holds one page of nearby-car results, with paging fields on the outer class and one nested
 * record per car.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.near.model

import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

/**
 * list is nullable, so readers must handle a page that carries no cars; lastPage and list can be
 * reassigned after construction, pageNum cannot.
 */
data class NearCarListBean(
    var lastPage: Boolean,
    val pageNum: Int,
    var list: List<NearCarDetail>?
) {
    /**
     * Fields typed with a question mark, including the task list, may be null and need checks
     * before use.
     */
    data class NearCarDetail(
        var carId: String,//车辆Id
        var carTypeName: String?,//车辆型号
        var plateNum: String,//车辆车牌
        var state: String,//车辆状态
        var stateName: String,//车辆状态名称
        var substate: String,//车辆子状态
        var substateName: String,//车辆子状态名称
        var energy: Int,//能量
        var power: Int,//电量
        var powerName: String?,//续航力名称
        var chargeTaskTime: String?,//充电任务截止时间
        var finishTaskTip: String?,//完成标签
        var distanceShow: String?,//目标和我的位置距离
        var parkingName: String?,//网点名称
        var taskSimpleInfoList: List<WorkDescInfo>?,//運維任務簡略集合
    )
}
