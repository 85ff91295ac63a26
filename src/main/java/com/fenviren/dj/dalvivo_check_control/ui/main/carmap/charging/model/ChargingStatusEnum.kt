/*
 * Maps charging order status ids, held as the strings "1" to "6", to their display descriptions.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

/**
 * 充电订单状态
 */
enum class ChargingStatusEnum(val chargingStatusId : String, val chargingStatusDesc : String){
    CHARGING_STATUS_1("1", "启动中"),
    CHARGING_STATUS_2("2", "充电中"),
    CHARGING_STATUS_3("3", "停止中"),
    CHARGING_STATUS_4("4", "充电完成"),
    CHARGING_STATUS_5("5", "充电失败"),
    CHARGING_STATUS_6("6", "充电失败");

    companion object{
        /**
         * Scans the constants in declaration order and returns the first match, so "5" and "6"
         * both give 充电失败; an unmatched id such as "7" returns an empty description.
         */
        fun getStatusDesc(statusId : String) : String{
            var desc = ""
            for(obj in values()){
                if(obj.chargingStatusId == statusId){
                    desc = obj.chargingStatusDesc
                    break
                }
            }
            return desc
        }
    }
}
