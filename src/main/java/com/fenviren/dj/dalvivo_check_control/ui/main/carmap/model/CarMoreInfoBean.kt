package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

/**
 *
 * @param thisMonthCleanTimes 车辆本月已清洗次数
 * @param lastCleanDateTime 车辆最后清洗时间
 * @param totalMaintainSum 维保保养次数
 * @param totalMaintainLastTime 维保保养最后时间
 * @param totalTrafficSum 违章次数
 * @param totalMileage 车辆总里程
 * @param opearCarTime 车辆接入平台时间
 * @param yesterdayOrderNum 昨日订单执行次数
 * @param totalMonthOrderSum 总执行订单总数
 * @param yesterdayCancelSum 订单取消次数
 * @param totalMonthCrashSum 总赔付金额
 * @param yesterdayCrashSum 赔付金额
 * @param totalComplaintRecord 投诉记录次数
 * @param totalMonthRemainMileageMax 本月连续接单最大里程
 */
data class CarMoreInfoBean(
    val thisMonthCleanTimes: Int?,
    val lastCleanDateTime: Long?,
    val totalMaintainSum: Int?,
    val totalMaintainLastTime: Long?,
    val totalTrafficSum: Int?,
    val totalMileage: Int?,
    val opearCarTime: Int?,
    val yesterdayOrderNum: Int?,
    val totalMonthOrderSum: Int?,
    val yesterdayCancelSum: Int?,
    val totalMonthCrashSum: Double?,
    val yesterdayCrashSum: Double?,
    val totalComplaintRecord: Int?,
    val totalMonthRemainMileageMax: Int?
)
