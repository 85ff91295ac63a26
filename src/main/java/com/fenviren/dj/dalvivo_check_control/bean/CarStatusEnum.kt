/*
 * Pairs each car status code, kept as a String, with the label shown for it.
 */
package com.fenviren.dj.dalvivo_check_control.bean

enum class CarStatusEnum(val statusKey: String, val statusValue: String) {
    CAR_STATUS_10401("10401", "购置中"),
    CAR_STATUS_10402("10402", "接车中"),
    CAR_STATUS_10403("10403", "整备中"),
    CAR_STATUS_20101("20101", "待租"),
    CAR_STATUS_20201("20201", "已预定"),
    CAR_STATUS_20301("20301", "服务中-未取车"),
    CAR_STATUS_20302("20302", "服务中-已取车"),
    CAR_STATUS_20401("20401", "下架-运维中"),
    CAR_STATUS_20402("20402", "下架-维修中"),
    CAR_STATUS_20403("20403", "下架-事故出险"),

    /**
     * Declaration order does not follow the codes: 20501 sits between 20404 and 20405, so ordinal
     * order is not code order.
     */
    CAR_STATUS_20404("20404", "下架-物料缺失"),
    CAR_STATUS_20501("20501", "下架-低续航"),
    CAR_STATUS_20405("20405", "下架-车机离线"),
    CAR_STATUS_20406("20406", "下架-其他原因"),
    CAR_STATUS_20491("20491", "下架-整备中"),
    CAR_STATUS_20492("20492", "下架-停止运营"),
    CAR_STATUS_20407("20407", "下架-充电中"),

    CAR_STATUS_30401("30401", "停止运营");
}
