package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 加密命令
 * @param bleLoc 加密后的命令串
 * @param bleLen 命令串长度
 */
data class BleConnectEncrypt(
        val bleLoc: String,
        val bleLen: Int
) : BleState()
