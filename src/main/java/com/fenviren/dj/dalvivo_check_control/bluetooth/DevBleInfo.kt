package com.fenviren.dj.dalvivo_check_control.bluetooth

import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.DevBleInfoBean

/**
 * Describe: 返回设备数据的condition值 为此类时
 */
data class DevBleInfo(val devBleInfoBean: DevBleInfoBean) : BleState()
