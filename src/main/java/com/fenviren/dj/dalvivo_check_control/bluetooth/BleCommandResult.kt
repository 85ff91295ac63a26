package com.fenviren.dj.dalvivo_check_control.bluetooth

/**
 * 命令结果
 * @param command 0x01 表示 findcar
 * 0x02 表示 open door
 * 0x03 表示 close door
 * 0x04 表示 power off
 * 0x05 表示 power on
 * 0x06 表示 forceOpenDoor
 * 0x07 表示 forceCloseDoor
 * @param status 解析响应 字段按 bit
 * b0: 0, 命令执行无错误
 * 1, 导航未收敛
 * b1: 0, 无
 * 1, 下电状态
 * b2: 0, 无
 * 1, 断电状态
 * b3: 0, 开门
 * 1, 关门
 * b4: 0, 无
 * 1, 锁中断 (转把锁定,GPS 开启不成功,底层使用独立
 * GPS,车机 GPS 打开和开机会触发)
 * b5: 0, 非修复状态
 * 1, 修复状态
 * b6: 0, 上电
 * 1, 正在上电
 * b7: 0, 断电
 * 1, 正在断电
 * @param code 解析命令执行错误码 结果码
 */
data class BleCommandResult(
        val command: Int, //00 代表无 其他为有效值
        val status: Int,
        val code: Int //00 代表无 其他为有效值
) : BleState()
