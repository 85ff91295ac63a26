/*
 * Runs a close-door-and-power-off flow on ReserveCarActivity, then works out the parking floor and
 * finishes work. sendCarCommand clears mFinallyResult and sends the command. The bus observer set
 * up by initLiveDataBus acts on the first "bleResult" that arrives afterwards. On success it
 * requests floor info, and setParkingFloorInfo then either shows the floor dialog or finishes
 * work. Each dialog callback stores its choice in activity fields before calling
 * finishWorkAndChangeCar, which passes all those fields to finishWork, so the fields must be set
 * first.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view

import android.arch.lifecycle.Observer

import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.ParkingFloorBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view.CarMapActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.UpDownTipsDialog

/**
 * @Description    监听蓝牙返回结果
 */
fun ReserveCarActivity.initLiveDataBus() {
    // The observer is bound to the activity's lifecycle, so it only delivers while the activity is
    // active and is removed when it is destroyed.
    LiveDataBus
        .get()
        .with("busKey", StringBusState::class.java)
        .observe(this, Observer {
            it?.let {
                // Once a result has been handled, later "bleResult" messages are ignored until
                // sendCarCommand resets the flag.
                if (it.key == "bleResult" && !mFinallyResult) {
                    mFinallyResult = true

                    // This is an unchecked cast: first is success and second is an optional
                    // message, and a value that is not a Pair throws ClassCastException.
                    val bleResult = it.value as Pair<Boolean, String?>
                    if (bleResult.first) {
                        // While the tip popup is showing, a success does not request floor info.
                        if (mTipPopupDialog.isShowing().not()) {
                            getParkingFloorInfo()
                        }
                    } else {
                        //关门断电失败 提示并在需要时弹窗
                        this.toast("关门断电失败 ${bleResult.second}")
                        // The Bluetooth prompt appears only when the phone supports Bluetooth but
                        // has it switched off; otherwise only the toast is shown.
                        if (BleUtils.isBluetoothSupported()) {
                            if (BleUtils.isBluetoothEnabled().not()) {
                                //当前手机蓝牙未打开， 但支持蓝牙
                                mTipPopupDialog.run {
                                    if (!isShowing()) {
                                        setTipType(TipPopupDialog.BLE_TIPS)
                                        setBtnContent("不用了", "打开蓝牙")
                                        setTipsContent("打开蓝牙可以提高指令成功率")
                                        show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
}

/**
 * 发送关门 下电指令
 */
fun ReserveCarActivity.sendCarCommand() {
    // This must be cleared before sending so that the reply to this command is accepted.
    mFinallyResult = false
    // The same command goes both onto the bus and to the view model.
    StringBusState("carCommand", BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command).sendBusMsg()
    mViewModel?.sendCarCommand(BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command, mCarId)
}

/**
 * 请求停车场信息
 */
fun ReserveCarActivity.getParkingFloorInfo() {
    mViewModel?.getParkingFloorInfo(mParkingId)
}

/**
 * 获取车辆下架原因说明信息
 */
fun ReserveCarActivity.getCarDownReason() {
    mViewModel?.getCarDownReason(mCarId, mNewCarId, mParkingId, CarMapActivity.mBleConnectStatus)
}

/**
 * It reads the fields at call time, so callers assign mOperateType, mOffShelfReason or
 * mCarParkingFloorInfo beforehand.
 */
private fun ReserveCarActivity.finishWorkAndChangeCar() {
    mViewModel?.finishWork(
        mCarId,
        mNewCarId,
        mParkingId,
        CarMapActivity.mBleConnectStatus,
        mInParkingStop,
        mOffLineStop,
        mOperateType,
        mOffShelfReason,
        mCarParkingFloorInfo
    )
}

fun ReserveCarActivity.setParkingFloorInfo(parkingFloorBean: ParkingFloorBean?) {
    if (parkingFloorBean == null) {
        finishWorkAndChangeCar()
    } else {
        // A null floor flag counts as no floors and goes straight to finishing work.
        if (parkingFloorBean.floor == true) {          //停车场是否有楼层
            mParkingFloorDialog.run {
                setFloorData(parkingFloorBean)
                // The floor data is refreshed even if the dialog is already open, which avoids
                // showing it twice.
                if (!isShowing()) {
                    show()
                }
            }

        } else {
            finishWorkAndChangeCar()
        }
    }
}

fun ReserveCarActivity.tapTipPopupDialog(cancel: Boolean, type: Int) {
    if (cancel) {
        when (type) {
            // Cancelling either of these types clears both stop flags, while cancelling any other
            // type does nothing.
            TipPopupDialog.OFF_LINE_BY_COMMAND, TipPopupDialog.END_WORK -> {
                mInParkingStop = false
                mOffLineStop = false
            }
        }

    } else {
        //点击确定
        when (type) {
            TipPopupDialog.OFF_LINE_BY_COMMAND -> {
                getParkingFloorInfo()
            }
            TipPopupDialog.END_WORK -> {
                finishWorkAndChangeCar()
            }
            TipPopupDialog.GRAB_TRANSFER_WORK -> { //执行预约
                reserveCar()
            }
            else -> {
                // This branch covers BLE_TIPS and every other unlisted type.
                if (!BleUtils.isBluetoothEnabled()) {
                    BleUtils.openBleSetting(this)
                } else {
                    this.toast("蓝牙已打开")
                }
            }
        }
    }

}

fun ReserveCarActivity.tapUpDownTipsDialog(operateType: Int, offShelfReason: String) {
    mOperateType = operateType
    mOffShelfReason = offShelfReason  //车辆下架原因说明
    finishWorkAndChangeCar()
}

fun ReserveCarActivity.tapCarDownReasonDialog(offShelfReason: String) {
    // The operate type is the second entry of mOperateTypeArray.
    mOperateType = UpDownTipsDialog.mOperateTypeArray[1]
    mOffShelfReason = offShelfReason  //车辆下架原因说明
    finishWorkAndChangeCar()
}

fun ReserveCarActivity.tapParkingFloorDialog(carParkingInfo: String) {
    //楼层详情
    mCarParkingFloorInfo = carParkingInfo
    finishWorkAndChangeCar()
}
