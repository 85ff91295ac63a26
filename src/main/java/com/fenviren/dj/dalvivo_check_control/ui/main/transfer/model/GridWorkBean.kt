/*
 * Holds one transfer task that moves from a source child grid to a target child grid, with
 * distance, score and task details.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model

/**
 * status is the only var, so it can change after creation; equality and copy() use all twelve
 * constructor values.
 */
data class GridWorkBean(val fromChildGridId: String, val fromChildGridName: String, val toChildGridId: String, val toChildGridName: String, val gridTaskEndTime: String?,
                        val gridTaskEndTimeDesc: String?, val personToGridDistance: Double, val score: Double?, val gridTaskNum: Int?, var status: Int, val gridTaskNo: String, val carId: String?) {

}
