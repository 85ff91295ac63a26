/*
 * Holds string tags that mark where an inspection photo came from: one for images sent from the
 * vehicle unit and the rest for images sent from a phone.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

/**
 * 项目的通用工具类
 */
class PhotoSourceUtils {

    companion object {
        /*
         * 前端检车图片来源标识(车机传输)
         */
        const val RESCUE = "rescue"//救援
        /*
         * 前端检车图片来源标识(手机传输)
         */
        const val CLEAN_BEFORE = "cleanBefore"//清洁前
        const val CLEAN_AFTER = "cleanAfter"//清洁后
        const val CLEAN_RESERVE = "cleanReserve"//预约清洁
        const val OIL_STATION = "oilStation"//车辆加油站或者充电桩
        const val OIL_CHARGE = "oilCharge"//详情(加油或者充电的截图)
        const val PARKING_CHARGE = "parkingCharge"//停车费截图
    }

}
