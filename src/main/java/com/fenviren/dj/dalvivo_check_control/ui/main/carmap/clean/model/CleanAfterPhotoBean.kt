/*
 * Holds five nullable photo strings for the car's seats and corners after cleaning.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model

data class CleanAfterPhotoBean(
    var afterCleanLeftfront: String?,
    var afterCleanRightBehind: String?,
    var afterCleanDriverSeat: String?,
    var afterCleanFrontSeat: String?,
    var afterCleanCarRearSeat: String?
)
