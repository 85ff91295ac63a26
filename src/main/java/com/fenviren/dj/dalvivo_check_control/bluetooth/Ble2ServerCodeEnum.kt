package com.fenviren.dj.dalvivo_check_control.bluetooth

enum class Ble2ServerCodeEnum(val resultCode: Byte/*车机结果码*/, val serverCode: Int /*服务器码*/) {

    //处理成功
    BLE_2_SERVER_00(0x00, 200),
    //忙
    BLE_2_SERVER_01(0x01, 1010),
    //车门打开
    BLE_2_SERVER_02(0x02, 1006),

    //车门锁没闭合
    BLE_2_SERVER_03(0x03, 1009),
    //MCU处于刹车状态
    BLE_2_SERVER_04(0x04, 1008),
    //MCU处于超速状态
    BLE_2_SERVER_05(0x05, 1012),

    //权限被拒绝
    BLE_2_SERVER_12(0x12, 1004),

    // MCU 远程故障，不能执行相关操作
    BLE_2_SERVER_14(0x14, 1045)

    /**
     * The semicolon ends the constant list so the companion object can follow.
     */
    ;

    companion object {
        /**
         * Unknown result codes map to 1004, the same server code as permission denied.
         */
        fun getServerCode(resultCode: Byte /*车机result code*/): Int { /*未匹配时返回权限被拒绝*/
            val enum = values().find { it.resultCode == resultCode }
            return enum?.serverCode ?: 1004
        }
    }
}
