/*
 * Holds one transfer work order row for a multi-type list adapter; the adapter reads itemType,
 * which returns the mutable viewItemType, so setting that field to RESERVE_WORK or GRID_WORK picks
 * the row layout.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class WorkInfoBean(
    var carId: String,
    var parkingOrderNo: String,
    var orderNo: String,
    var arriveEndTime: Long,
    var acceptEndTime: Long?,
    var unlockTime: Long,
    var parkingKind: Int,
    var parkingId: String,
    var parkingName: String,
    var carTypeName: String,
    var plateNum: String?,
    var distance: Double,
    var workPoint: Double,
    var cleanWorkPoint: Double,
    var status: Int,
    var esim: String?,
    val orderType: String?, //见 ORDER_TYPE_* 常量
    val response: GridWorkBean?,//网格工单数据
    var viewItemType: Int = 0
) : MultiItemEntity {

    companion object {
        /**
         * viewItemType defaults to 0, so rows built without it count as RESERVE_WORK.
         */
        const val RESERVE_WORK = 0
        const val GRID_WORK = 1

        // 日租
        const val ORDER_TYPE_DAILY_RENT = "1"

        // 奖励
        const val ORDER_TYPE_BONUS = "2"

        //活动
        const val ORDER_TYPE_ACTIVITY = "4"
    }

    /**
     * Read on each access, so changing viewItemType later changes the type the adapter sees.
     */
    override val itemType: Int
        get() = viewItemType

}
