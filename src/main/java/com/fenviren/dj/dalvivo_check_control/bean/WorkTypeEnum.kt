/*
 * Gives a two-way lookup between work type codes and their display names. Codes are dash-separated
 * groups, for example "02-01" for 指定调度 and its three-part child "02-01-01". Both helpers scan the
 * constants in declaration order and stop at the first exact match.
 */
package com.fenviren.dj.dalvivo_check_control.bean

enum class WorkTypeEnum(val typeKey: String, val typeValue: String) {
    SEND_CHARGE("01-02", "送充电"),
    TAKE_CHARGE("01-03", "取充电"),
    OIL("01-01", "加油"),
    FUN_TRANSFER("02-02", "Fun调度"),
    ASSIGN_TRANSFER("02-01", "指定调度"),
    RESERVE_REMIND_TRANSFER("02-04","预约提醒"),
    OVER_STOP_TRANSFER("02-03", "超停调度"),
    BONUS_TRANSFER("02-05","分时段调度"),
    RESERVE_TRANSFER("02-06","预约调度"),
    GRID_TRANSFER("02-07","跨网格调度"),
    NO_ORDER_TRANSFER("02-08","无订单调度"),
    CITY_TRANSFER("02-01-01","跨城调度"),
    ACTIVITY_RESERVE_TRANSFER("02-09","活动预约"),
    CLEAN("03-01", "清洁"),
    SEND_CLEAN("03-02", "送洗"),
    TAKE_CLEAN("03-03", "取洗"),
    BATTERY_CHARGE("04-01", "电瓶补电"),
    RESCUE("05", "救援"),
    CHECK("06-01","巡检"),
    CHECK_ABNORMAL_REMOVE("06-02","巡检-异常下架"),
    CHECK_CANCEL_TIMES("06-03","巡检-多次取消订单");
    companion object {
        /**
         * Looks up a code by its display name, for example "清洁" gives "03-01"; a name that matches
         * nothing returns an empty string.
         */
        fun getTypeKey(value: String): String {
            var key = ""
            for (it in values()) {
                if (it.typeValue == value) {
                    key = it.typeKey
                    break
                }
            }
            return key
        }

        /**
         * A null or unknown key matches no constant, so the empty default is returned. Matching is
         * exact, so "02-01" never returns the name for "02-01-01".
         */
        fun getTypeValue(key: String?): String {
            var value = ""
            for (it in values()) {
                if (it.typeKey == key) {
                    value = it.typeValue
                    break
                }
            }
            return value
        }

    }
}
