/*
 * Wraps a page of oil records with a lastPage flag; the list itself may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

data class OilRecordsBean(
    val lastPage: Boolean,
    val list: List<OilRecordsInfo>?
) {
    /**
     * Each record is immutable once built.
     */
    data class OilRecordsInfo(
        val gasName: String,
        val gunNo: Int,
        val gunNoName: String,
        val litre: Double,
        val oilNo: Int,
        val oilNoName: String,
        val payAmount: Double,
        val payTime: Long
    )
}
