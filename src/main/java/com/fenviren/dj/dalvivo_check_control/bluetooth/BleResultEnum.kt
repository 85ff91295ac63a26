/*
 * Lists the result codes a vehicle terminal may return, each with the description shown to the
 * user. Entry names use hex while values are decimal: BLE_RESULT_12 holds 18 (0x12) and
 * BLE_RESULT_14 holds 20 (0x14).
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

enum class BleResultEnum(val resultCode: Byte, val resultDesc: String) {
        BLE_RESULT_00(0, "成功"),
        BLE_RESULT_01(1, "失败"),
        BLE_RESULT_02(2, "终端总线繁忙"),
        BLE_RESULT_03(3, "请在车辆熄火后执行"),
        BLE_RESULT_04(4, "命令已下发，将在车辆熄火后执行"),
        BLE_RESULT_05(5, "车门未关闭"),
        BLE_RESULT_12(18, "供电不成功,检查线束"),
        BLE_RESULT_14(20, "车灯未关闭");

        companion object {
                /**
                 * Linear scan that returns the first matching description. For an unlisted code,
                 * such as 6, it returns an empty string.
                 */
                fun getResultDesc(resultCode: Byte): String {
                        var desc = ""
                        for (bre in BleResultEnum.values()) {
                                if (bre.resultCode == resultCode) {
                                        desc = bre.resultDesc
                                        break
                                }
                        }
                        return desc
                }


        }
}
