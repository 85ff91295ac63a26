/*
 * Decodes an incoming Message by its event code and passes the decoded fields to abstract
 * callbacks that a subclass implements. onResponse first picks a content type for the event. It
 * fills that type from the message's raw content bytes and attaches it to the message. It then
 * logs the message and calls the callback that matches the event. Events with no matching content
 * type are only logged.
 */
package com.dalvivo.ble.callback;

import android.util.Log;

import com.dalvivo.ble.EventType;
import com.dalvivo.ble.msg.CarCtrlContentUp;
import com.dalvivo.ble.msg.IdCardCtrlContentUp;
import com.dalvivo.ble.msg.IdCardReadContentUp;
import com.dalvivo.ble.msg.ReqBluetoothKeyUp;
import com.dalvivo.ble.msg.ReqCheckBluetoothKeyUp;
import com.dalvivo.ble.msg.ReqReturnCarUp;
import com.dalvivo.ble.msg.base.Message;
import com.dalvivo.ble.msg.base.MessageContent;

public abstract class OnResponseListener {
    /**
     * Log tag used for the receive log in onResponse.
     */
    private static String TAG = "car_task_blue";


    public void onResponse(Message msg) {
        // Stays null for any event code not matched below, so such messages skip decoding and
        // reach no callback.
        MessageContent mc = null;
        if (msg.getEvent() == EventType.CMD_CARCTROL.getEvent()) { //车控回应
            mc = new CarCtrlContentUp();
        } else if (msg.getEvent() ==EventType.CMD_IDCARDCTRL.getEvent()) { // 司机证件回应
            mc = new IdCardCtrlContentUp();
        } else if (msg.getEvent() == EventType.CMD_IDREAD.getEvent()) {  // 司机证件信息
            mc = new IdCardReadContentUp();
        }else if (msg.getEvent() == EventType.CMD_REQ_KEY.getEvent()) { // 钥匙接管车辆回应
            mc = new ReqBluetoothKeyUp();
        } else if (msg.getEvent() == EventType.CMD_REQ_CHECKOUT_KEY.getEvent()) { // 钥匙校验结果回应
            mc = new ReqCheckBluetoothKeyUp();
        } else if (msg.getEvent() == EventType.CMD_REQ_RETURN_CAR.getEvent()) {
            mc = new ReqReturnCarUp();
        }

        // Content is decoded and attached before logging and dispatch, so the getters called below
        // read decoded values.
        if (mc != null) {
            mc.setContent(msg.getContentB());
            mc.decodeContent();
            msg.setContent(mc);
        }
        Log.i(TAG, "接收:" + msg);
        // Each branch repeats a test from the first chain, so the cast matches the type created
        // there for the same event. CMD_IDREAD is decoded above but has no branch here, so it gets
        // no callback.
        if (msg.getEvent() == EventType.CMD_CARCTROL.getEvent()) { //车控回应
            CarCtrlContentUp content = (CarCtrlContentUp) mc;
            // The event code is turned back into its EventType for the callback, and seq is passed
            // through unchanged.
            onCarCtrlRes(msg.getSeq(), EventType.getEventType(msg.getEvent()),
                    content.getResult(),content.getStatus());
        }else if (msg.getEvent() ==EventType.CMD_IDCARDCTRL.getEvent()) { // 司机证件回应
            IdCardCtrlContentUp content = (IdCardCtrlContentUp) mc;
            // Unlike the other callbacks, only seq and the result byte are passed, with no
            // EventType.
            onIdCardCtrlRes(msg.getSeq(),content.getResult());
        }else if (msg.getEvent() == EventType.CMD_REQ_KEY.getEvent()) { // 钥匙接管车辆回应
            ReqBluetoothKeyUp content = (ReqBluetoothKeyUp) mc;
            onKeyRes(msg.getSeq(), EventType.getEventType(msg.getEvent()),
                    content.getResult(), content.getStatus());
        } else if (msg.getEvent() == EventType.CMD_REQ_CHECKOUT_KEY.getEvent()) { // 钥匙校验结果回应
            onCheckRes(msg.getSeq(), EventType.getEventType(msg.getEvent()),
                    ((ReqCheckBluetoothKeyUp) mc).getResult());
        } else if (msg.getEvent() == EventType.CMD_REQ_RETURN_CAR.getEvent()) {
            ReqReturnCarUp content = (ReqReturnCarUp) mc;
            onReturnCar(msg.getSeq(), EventType.getEventType(msg.getEvent()),
                    content.getResult(), content.getStatus());
        }
    }

    /**
     * 车控消息回应
     * @param seq 消息唯一标识
     * @param eventType 消息事件类型
     * @param result    消息车控结果类型
     * @param status    车控状态
     */
    public abstract void onCarCtrlRes(short seq, EventType eventType, byte result, byte status);

    /**
     * 检验回应
     * @param seq 消息唯一标识
     * @param eventType 消息事件类型
     * @param result    消息车控结果类型
     */
    public abstract void onCheckRes(short seq, EventType eventType, byte result);

    /**
     * 钥匙回应
     * @param seq 消息唯一标识
     * @param eventType 消息事件类型
     * @param result    消息车控结果类型
     * @param status    车控状态
     */
    public abstract void onKeyRes(short seq, EventType eventType, byte result, byte status);

    /**
     * Return-car reply callback, given the result and status decoded from ReqReturnCarUp.
     */
    public abstract void onReturnCar(short seq, EventType eventType, byte result, byte status);

    /**
     * 司机码接管结果回应
     * @param seq 消息唯一标识
     * @param result    消息车控结果类型
     */
    public abstract void onIdCardCtrlRes(short seq, byte result);

}
