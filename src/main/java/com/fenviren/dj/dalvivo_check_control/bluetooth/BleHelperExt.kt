/*
 * Adds entry points to BleHelper for each step of the connection. startConnectBle turns Bluetooth
 * on if needed and starts the connection. ctrlBleCommand maps a command string to a CarCtrl,
 * records it in mCommand, then sends it. verifyEncryptKey writes key bytes for the terminal to
 * check, and disconnect tears BleManager down. Failures here use sendBusMsg, while BleHelper
 * itself uses postBusMsg.
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

import android.os.Handler
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.dalvivo.ble.Action
import com.dalvivo.ble.Request
import com.dalvivo.ble.exception.DalvivoBleException
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import kotlinx.coroutines.Job

//连接蓝牙
fun BleHelper.startConnectBle(mac: () -> String): Job? {
    // When Bluetooth was off, job is assigned inside the delayed runnable, which runs after this
    // function returns. On that path the caller always receives null.
    var job: Job? = null
    when {
        // If turnOnBluetooth returns false, no connection is attempted and BleConnectStatus(false)
        // is sent.
        !BleUtils.isBluetoothEnabled() -> if (BleUtils.turnOnBluetooth()) {
            // mac() is evaluated only when the 1000 ms delay has elapsed, not when startConnectBle
            // is called.
            Handler().postDelayed({
                job = startConnect(mac())
            }, 1000)
        } else {
            BleConnectStatus(false).sendBusMsg()
        }
        else -> job = startConnect(mac())
    }
    return job
}

//发送控制指令
fun BleHelper.ctrlBleCommand(command: () -> String) {
    // command() is called once. Each match sets mCommand inside apply before sendCommand runs, so
    // onCarCtrlRes can tag the reply. An unknown string yields null: nothing is sent and mCommand
    // keeps its previous value.
    val ctrl = when (command()) {
        BleCommandEnum.OPENDOOR.command -> Action.CarCtrl.OPENDOOR.apply {
            BleHelper.mCommand = Action.CarCtrl.OPENDOOR.cmd
        }
        BleCommandEnum.CLOSEDOOR.command -> Action.CarCtrl.CLOSEDOOR.apply {
            BleHelper.mCommand = Action.CarCtrl.CLOSEDOOR.cmd
        }
        BleCommandEnum.POWEROFF.command -> Action.CarCtrl.POWEROFF.apply {
            BleHelper.mCommand = Action.CarCtrl.POWEROFF.cmd
        }
        BleCommandEnum.POWERON.command -> Action.CarCtrl.POWERON.apply {
            BleHelper.mCommand = Action.CarCtrl.POWERON.cmd
        }
        BleCommandEnum.OPENDOOR_AND_POWERON.command -> Action.CarCtrl.OPENDOOR_AND_POWERON.apply {
            BleHelper.mCommand = Action.CarCtrl.OPENDOOR_AND_POWERON.cmd
        }
        BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command -> Action.CarCtrl.CLOSEDOOR_AND_POWEROFF.apply {
            BleHelper.mCommand = Action.CarCtrl.CLOSEDOOR_AND_POWEROFF.cmd
        }
        BleCommandEnum.FORCE_OPENDOOR.command -> Action.CarCtrl.FORCE_OPENDOOR.apply {
            BleHelper.mCommand = Action.CarCtrl.FORCE_OPENDOOR.cmd
        }
        BleCommandEnum.FORCE_CLOSEDOOR.command -> Action.CarCtrl.FORCE_CLOSEDOOR.apply {
            BleHelper.mCommand = Action.CarCtrl.FORCE_CLOSEDOOR.cmd
        }
        else -> null
    }

    ctrl?.let {
        sendCommand(it)
    }

}

//重新验证秘钥
fun BleHelper.verifyEncryptKey(byteArray: ByteArray) {
    try {
        // A successful write only logs; validity is reported later by onCheckRes. A write failure
        // or a DalvivoBleException reports BleConnectStatus(false).
        Request.reqCheckoutKey(byteArray, object : BleWriteCallback() {
            override fun onWriteSuccess() {
                //验证结果由车机的校验回应(onCheckRes)返回
                loge("验证秘钥发送成功")
            }

            override fun onWriteFailure(exception: BleException?) {
                loge("验证秘钥非法")
                BleConnectStatus(false).sendBusMsg()
            }
        })
    } catch (e: DalvivoBleException) {
        e.printStackTrace()
        loge("验证秘钥非法-异常")
        BleConnectStatus(false).sendBusMsg()
    }
}

//关闭蓝牙
fun BleHelper.disconnect() {
    // destroy() runs after disconnectAllDevice(). BleManager stays unusable until connect() calls
    // init again.
    BleManager.getInstance().apply {
        disconnectAllDevice()
        destroy()
    }
}
