/*
 * Gives each of the eight push message kinds in the list below its own Int constant, numbered 1 to
 * 8 in that order.
 */
package com.fenviren.dj.dalvivo_check_control.bean

class PushMsgType{
    companion object {
        /**
         *  1. 新整备单推送
         *  2. 新救援推送
         *  3. 整备工单取消推送
         *  4. 救援取消推送
         *  5. 车辆出租中提醒推送
         *  6. 已经被用户取消推送。
         *  7. 待整备/整备中超时
         *  8. 预定单指派
         */
        const val NEW_WORK = 1
        const val NEW_RESCUE = 2
        const val WORK_CANCEL = 3
        const val RESCUE_CANCEL = 4
        const val USER_USING = 5
        const val RESCUE_USER_CANCEL = 6
        const val WORK_TIME_OUT = 7
        const val RESERVE_DISPATCH = 8
    }

}
