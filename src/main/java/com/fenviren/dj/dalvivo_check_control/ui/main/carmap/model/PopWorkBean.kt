/*
 * Holds one car's work entry, where countdown and rescueTaskNo may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

data class PopWorkBean(
    var carId: String,
    var plateNum: String,
    var workNo: String,
    var workStatus: Int,
    var countdown: Int?,
    var rescueTaskNo: String?

)
