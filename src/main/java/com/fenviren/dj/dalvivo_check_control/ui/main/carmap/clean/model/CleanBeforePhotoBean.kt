/*
 * Holds five nullable photo strings for the car's seats and corners before cleaning.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model

data class CleanBeforePhotoBean(
    var beforeCleanDriverSeat: String?,
    var beforeCleanLeftfront: String?,
    var beforeCleanRightBehind: String?,
    var beforeCleanFrontSeat: String?,
    var beforeCleanCarRearSeat: String?
)
