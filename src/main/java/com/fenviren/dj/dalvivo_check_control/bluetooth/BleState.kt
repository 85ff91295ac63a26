package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 蓝牙连接的状态类
 */
//连接状态
open class BleState
