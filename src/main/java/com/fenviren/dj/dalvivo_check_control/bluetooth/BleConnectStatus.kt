package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * Ble连接状态
 * @param status 是否连接上
 */
data class BleConnectStatus(
        val status: Boolean? = null
) : BleState()
