/*
 * Wraps the device's default Bluetooth adapter to check support, check or switch on Bluetooth, add
 * colons to a bare 12-character address, and open the system Bluetooth settings screen; every
 * adapter call copes with a device that has no adapter.
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 *  Describe: 蓝牙工具类
 */
object BleUtils {


    /**
     * 判断设备是否支持蓝牙
     */
    fun isBluetoothSupported(): Boolean =
        BluetoothAdapter.getDefaultAdapter() != null


    /**
     * 检测是否打开蓝牙
     *
     * @return true：已经打开，false：未打开
     */
    fun isBluetoothEnabled(): Boolean {
        val ble = BluetoothAdapter.getDefaultAdapter()
        return ble?.isEnabled == true
    }

    /**
     * 打开蓝牙
     */
    fun turnOnBluetooth(): Boolean {
        val ble = BluetoothAdapter.getDefaultAdapter()
        // A missing adapter gives false; otherwise this is the result of enable(), which only says
        // whether switching on was started.
        return ble?.enable() ?: false
    }


    fun getMac(strMac: String): String {
        if (strMac.length != 12) {
            return strMac
        }
        val str = StringBuilder(strMac)
        var i = 2
        // The length grows with each colon inserted. "AABBCCDDEEFF" gets colons at 2, 5, 8, 11 and
        // 14, reaching 17 characters, so the loop stops with no trailing colon.
        while (i < str.length) {
            str.insert(i, ":")
            i += 3
        }
        return str.toString()
    }

    //跳转系统设置界面
    fun openBleSetting(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
        // This flag is needed when context is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
