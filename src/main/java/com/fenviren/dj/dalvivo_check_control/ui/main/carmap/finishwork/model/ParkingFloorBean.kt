package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model

/**
 * describe: 车位状态报备列表数据
 */
data class ParkingFloorBean(
    var carSpace: Boolean?, // 地上
    var region: Boolean?, // 是否为大区
    var floor: Boolean?, // 是否为楼层
    var undergroundParkingVoList: List<ParkingInfo>? // 如果没有层，显示这里
) {
    /**
     * One entry of undergroundParkingVoList; upDetailType holds the codes 1 to 4 listed beside it.
     */
    data class ParkingInfo(
        var parkingId: String?, // 上报类型
        var name: String?, // 上报类型名称
        var upDetailType: String? // 1-车位无车 2-车位有车 3-箱内无车 4-箱内有车
    )
}
