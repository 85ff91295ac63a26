/*
 * Holds one page of routing table entries, each naming a parking with its car counts.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.model

data class RoutingTableBean(
        val lastPage: Boolean,
        val list: MutableList<RoutingTableInfo>?
) {
    /**
     * Every count may be null, but parkingId and parkingName are never null.
     */
    data class RoutingTableInfo(
            val chargeCarNum: Int?,
            val oilCarNum: Int?,
            val parkingId: String,
            val parkingName: String,
            val scheduleCarNum: Int?,
            val totalCarNum: Int?
    )
}
