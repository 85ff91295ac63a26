/*
 * Holds one nullable keys string, so absent keys stay null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

data class DevBleEncryptBean(
    var keys: String?
)
