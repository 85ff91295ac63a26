/*
 * Pairs a Bluetooth on/off flag with a nullable mac string.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model

import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils

data class DevBleInfoBean(
    var bluetoothSwitch: Boolean,
    var mac: String?
){
    /**
     * Recomputed on every read; a null mac is passed to BleUtils.getMac as an empty string.
     */
    val realMac: String
        get() = BleUtils.getMac(mac ?: "")
}
