package com.fenviren.dj.dalvivo_check_control.bluetooth

import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleEncryptBean

/**
 * @Description: 设备信息
 */
data class DevBleEncrypt(val devBleEncryptBean: DevBleEncryptBean) : BleState()
