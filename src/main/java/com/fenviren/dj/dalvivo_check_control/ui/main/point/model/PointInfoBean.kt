package com.fenviren.dj.dalvivo_check_control.ui.main.point.model

/**
 * @ Description : 积分信息 数据Bean
 *
 *  childType = 积分子类型
 *  operateType = 积分状态： 1-加积分 2-减积分
 *  point = 积分值
 *  type = 积分类型
 */
data class PointInfoBean(var lastPage: Boolean, var list: List<PointInfo>?) {
    /**
     * One record of a points change; operateType holds PointOperateType.ADD_TYPE or MINUS_TYPE,
     * and plateNum and carTypeDesc may be null when no vehicle applies.
     */
    data class PointInfo(
            var point: Double,
            var createTimeDesc: String,
            var childTypeDesc: String,
            var childType: String,
            var type: Int,
            //操作类型 1 加分 2 减分
            var operateType: Int,
            //车牌号
            var plateNum: String?,
            //车类型
            var carTypeDesc: String?,
            var reason: String
    )
}
