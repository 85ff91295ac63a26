package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 蓝牙连接的功能类,连接/控制/查询
 * 外部通过调用startConnect()开启连接，异步返回结果BleConnectStatus(true/false)即可
 *
 */
