/*
 * Connects the phone to one vehicle terminal over BLE, runs a key handshake and turns the
 * terminal's replies into bus events. startConnect launches connect on an IO coroutine. connect
 * configures BleManager and connectBle stores the MAC and opens the link. When the link is up,
 * getResponseListener opens notifications, and 500 ms later requestEncrypt asks for a key. The
 * terminal's key parameters are posted as BleConnectEncrypt, and the key check result is posted as
 * BleConnectStatus. Control results are tagged with the shared mCommand, which must be set before
 * each command is sent.
 */
package com.fenviren.dj.dalvivo_check_control.bluetooth

import android.bluetooth.BluetoothGatt
import android.os.Handler
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.dalvivo.ble.Action
import com.dalvivo.ble.BleConnection
import com.dalvivo.ble.EventType
import com.dalvivo.ble.DalvivoBleContext
import com.dalvivo.ble.Request
import com.dalvivo.ble.callback.OnConnectionListener
import com.dalvivo.ble.callback.OnResponseListener
import com.dalvivo.ble.exception.DalvivoBleException
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.postBusMsg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object BleHelper {

    //连接结果
    const val BLE_FAILE = 0
    const val BLE_SUCCESS = 1

    //成功
    const val CODE_SUCCESS = 200
    //蓝牙连接超时
    const val CODE_TIMEOUT = 1004
    //车机离线
    const val CODE_OFF = 1005
    //操作失败
    const val CODE_FAILE = 1006
    //请先熄火后操作
    const val CODE_OFFFIRE = 1009
    //其他
    const val CODE_OTHER = -1


    /**
     * Holds one value only: the command last set by ctrlBleCommand. onCarCtrlRes copies it into
     * every BleCommandResult, so a reply is always labelled with the most recently set command,
     * even if it answers an earlier one.
     */
    internal var mCommand: Int = Action.CarCtrl.OPENDOOR.cmd


    /**
     * Only the BLE write outcome is logged here. The car's verdict arrives later through
     * onCarCtrlRes. Exceptions thrown by Request.carctrl are logged, and no bus event is posted
     * for them.
     */
    internal fun sendCommand(carCtrl: Action.CarCtrl) {
        try {
            Request.carctrl(carCtrl, object : BleWriteCallback() {
                override fun onWriteSuccess() {
                    loge("指令发送成功")
                }

                override fun onWriteFailure(exception: BleException?) {
                    loge("指令发送失败")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            loge("指令发送失败-异常")
        }
    }

    /**
     * BleManager is initialised again on every call, which lets a connect follow disconnect();
     * disconnect() calls destroy().
     */
    fun connect(mac: String, connectionListener: OnConnectionListener) {
        BleManager.getInstance().apply {
            init(applicationContext)
            enableLog(true)
            // Allows only one connection at a time. Every write and notify goes to the single MAC
            // stored in DalvivoBleContext.
            setMaxConnectCount(1)
            // Timeout for each BLE operation, in milliseconds.
            setOperateTimeout(5000)
            connectBle(mac,connectionListener)
        }
    }

    /**
     * Every failure path calls onConnectFail(null), so listeners must accept a null exception.
     * This covers Bluetooth being unsupported, Bluetooth being off, or any exception thrown while
     * connecting.
     */
    private fun connectBle(mac: String, connectionListener: OnConnectionListener) {
        try {
            //判断蓝牙是否支持连接
            if (BleUtils.isBluetoothSupported() && BleUtils.isBluetoothEnabled()) {
                DalvivoBleContext.getInstance().setBleMac(mac)
                BleConnection.connect(mac, connectionListener)
            } else connectionListener.onConnectFail(null)
        }catch (e:Exception){
            connectionListener.onConnectFail(null)
        }

    }

    /**
     * Only launching is synchronous; the returned Job is for the coroutine that starts the
     * connection. Outcomes arrive later as BleConnectStatus events from the listener below.
     */
    internal fun startConnect(mac: String): Job {
        loge("开始蓝牙连接===startConnect")
        return GlobalScope.launch(Dispatchers.IO) {
            connect(mac, object : OnConnectionListener() {
                //开始连接
                override fun onStartConnect() {
                    loge("车机蓝牙开始")
                    // Posts a BleConnectStatus built with its default arguments.
                    BleConnectStatus().postBusMsg()
                }

                //蓝牙连接成功
                override fun onConnectSucc(
                    bleDevice: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    loge("车机蓝牙成功")

                    //获取通道
                    getResponseListener()
                    Handler().postDelayed({ requestEncrypt() },500)


                }

                //蓝牙连接失败
                override fun onConnectFail(exception: BleException?) {
                    loge("车机蓝牙失败=$exception")
                    // Tears down BleManager (disconnectAllDevice and destroy) before reporting
                    // failure. The next connect re-runs init.
                    disconnect()
                    BleConnectStatus(false).postBusMsg()
                }

                //蓝牙断开
                override fun onBleDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice?,
                    gatt: BluetoothGatt?,
                    status: Int
                ) {
                    loge("车机蓝牙断开")
                    // Unlike a failed connect, a disconnect only reports false and leaves
                    // BleManager initialised.
                    BleConnectStatus(false).postBusMsg()
                }
            }
            )
        }
    }


    //监听车机通道消息
     fun getResponseListener() {
        BleConnection.openNotify(object : OnResponseListener() {
            override fun onKeyRes(
                msgSeq: Short,
                eventType: EventType?,
                lca: Byte,
                length: Byte
            ) {
                // Bytes are widened with sign extension. For example, lca 0x7F gives 127, but 0x80
                // gives -128.
                getBleEncryptParams(lca.toInt(), length.toInt())
            }

            override fun onCheckRes(msgSeq: Short, eventType: EventType?, resultCode: Byte) {
                //验证秘钥成功返回连接成功
                val legal = resultCode == BleResultEnum.BLE_RESULT_00.resultCode
                loge(if (legal) "验证秘钥合法" else "验证秘钥非法")
                BleConnectStatus(legal).postBusMsg()
            }

            override fun onReturnCar(
                msgSeq: Short,
                eventType: EventType?,
                resultCode: Byte,
                status: Byte
            ) {
               

            }

            override fun onCarCtrlRes(
                msgSeq: Short,
                eventType: EventType?,
                resultCode: Byte,
                status: Byte
            ) {
                loge("控制结果,seq=$msgSeq//action=${eventType}//resultCode=$resultCode//status=$status//command=$mCommand")

                //后台接口通知
                if (resultCode != BleResultEnum.BLE_RESULT_00.resultCode) {
                    val message = if (status.toInt() == 1) BleResultEnum.getResultDesc(resultCode) else "车机离线"
                    BleCommandStatus(false, message).postBusMsg()
                } else BleCommandStatus(true).postBusMsg()

                //BLE_RESULT_00 = 0  //成功
                //BLE_RESULT_01 = 1  //失败
                //BLE_RESULT_02 = 2 //终端总线繁忙
                //BLE_RESULT_03 = 3 //请在车辆熄火后执行
                //BLE_RESULT_04 = 4 //命令已下发，将在车辆熄火后执行
                when (resultCode) {
                    // A successful write with status other than 1 is still BLE_SUCCESS, but is
                    // reported with CODE_OFF (1005), not CODE_SUCCESS.
                    BleResultEnum.BLE_RESULT_00.resultCode -> (
                        BleCommandResult(
                            mCommand,
                            BLE_SUCCESS,
                            if (status.toInt() == 1) CODE_SUCCESS else CODE_OFF
                        )
                    ).postBusMsg()
                    BleResultEnum.BLE_RESULT_03.resultCode -> (
                        BleCommandResult(
                            mCommand, BLE_FAILE, if (status.toInt() == 1) CODE_OFFFIRE else CODE_OFF
                        )
                    ).postBusMsg()
                    else -> (
                        BleCommandResult(
                            mCommand, BLE_FAILE, Ble2ServerCodeEnum.getServerCode(resultCode)
                        )
                    ).postBusMsg()
                }
            }

            override fun onIdCardCtrlRes(msgSeq: Short, resultCode: Byte) {

            }

        })
    }


    //申请秘钥
     fun requestEncrypt() {
        loge("申请蓝牙秘钥")
        try {
            Request.reqKey(object : BleWriteCallback() {
                override fun onWriteSuccess() {
                    loge("申请秘钥成功")
                }

                override fun onWriteFailure(exception: BleException?) {
                    loge("申请秘钥失败=" + exception?.toString())
                    BleConnectStatus(false).postBusMsg()
                }
            })
        } catch (e: DalvivoBleException) {
            e.printStackTrace()
            BleConnectStatus(false).postBusMsg()
        }
    }

    //获取秘钥参数(app通知服务端)
     fun getBleEncryptParams(loc: Int, len: Int) {
        loge("向后台获取密钥=$loc-$len")
        BleConnectEncrypt("$loc", len).postBusMsg()
    }



}
