package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 命令执行状态
 * @param status 表示是否成功
 * @param desc 描述
 */
data class BleCommandStatus(
        val status: Boolean,
        val desc: String? = ""
) : BleState()
