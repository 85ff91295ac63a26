/*
 * Holds one grid's parking order counts, keyed by string, for a described time.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

data class CarDemandStatisticsBean(
    var gridId: String,
    var gridName: String,
    var dateTimeDesc: String,
    var parkingOrderCount: Map<String, Long>
)
