/*
 * Builds one command Message per method, pairing a content object with its EventType event, and
 * sends it through BleConnection.request with the default timeout. Every method first checks the
 * device held in DalvivoBleContext and throws NOT_CONNECTED when it is absent.
 */
package com.dalvivo.ble;

import com.clj.fastble.callback.BleWriteCallback;
import com.dalvivo.ble.exception.DalvivoBleException;
import com.dalvivo.ble.msg.CarCtrlContentDown;
import com.dalvivo.ble.msg.ReqBluetoothKeyDown;
import com.dalvivo.ble.msg.ReqCheckBluetoothKeyDowm;
import com.dalvivo.ble.msg.ReqReturnCarDown;
import com.dalvivo.ble.msg.base.Message;

/**
 * 请求服务
 */
public class Request {

    /**
     * 控车指令
     *
     * @param carCtrl  控制枚举
     * @throws DalvivoBleException
     */
    public static void carctrl(Action.CarCtrl carCtrl, BleWriteCallback callback) throws DalvivoBleException {
        // BleConnection.request repeats this check; doing it here fails before any content object
        // is built.
        if (DalvivoBleContext.getInstance().getBleDevice() == null) {
            throw new DalvivoBleException(ResultCode.NOT_CONNECTED);
        }
        Message message = new Message();
        CarCtrlContentDown content = new CarCtrlContentDown();
        content.setCmd(carCtrl.getCmd());
        // Only content and event are set here; request adds the sequence, encoded content and
        // length.
        message.setContent(content);
        message.setEvent(EventType.CMD_CARCTROL.getEvent());
        BleConnection.request(message, callback);
    }

    /**
     * 申请钥匙—上车流程使用
     *
     * @throws DalvivoBleException
     */
    public static void reqKey(BleWriteCallback callback) throws DalvivoBleException {
        if (DalvivoBleContext.getInstance().getBleDevice() == null) {
            throw new DalvivoBleException(ResultCode.NOT_CONNECTED);
        }
        Message message = new Message();
        ReqBluetoothKeyDown content = new ReqBluetoothKeyDown();
        // The key request always sends the fixed command byte 0x01.
        content.setCmd((byte) 0x01);
        message.setContent(content);
        message.setEvent(EventType.CMD_REQ_KEY.getEvent());
        BleConnection.request(message, callback);
    }

    /**
     * 校验钥匙—上车流程使用
     *
     * @throws DalvivoBleException
     */
    public static void reqCheckoutKey(byte[] value, BleWriteCallback callback) throws DalvivoBleException {
        if (DalvivoBleContext.getInstance().getBleDevice() == null) {
            throw new DalvivoBleException(ResultCode.NOT_CONNECTED);
        }
        Message message = new Message();
        ReqCheckBluetoothKeyDowm content = new ReqCheckBluetoothKeyDowm();
        // The caller's byte array is set as the command with no length check in this method.
        content.setCmd(value);
        message.setContent(content);
        message.setEvent(EventType.CMD_REQ_CHECKOUT_KEY.getEvent());
        BleConnection.request(message, callback);
    }

    /**
     * 申请还车
     *
     * @throws DalvivoBleException
     */
    public static void reqReturnCar(BleWriteCallback callback) throws DalvivoBleException {
        if (DalvivoBleContext.getInstance().getBleDevice() == null) {
            throw new DalvivoBleException(ResultCode.NOT_CONNECTED);
        }
        Message message = new Message();
        ReqReturnCarDown content = new ReqReturnCarDown();
        // Return-car sends command byte 0x02 under its own event type.
        content.setCmd((byte) 0x02);
        message.setContent(content);
        message.setEvent(EventType.CMD_REQ_RETURN_CAR.getEvent());
        // The write callback covers only the write; replies come through the listener given to
        // BleConnection.openNotify.
        BleConnection.request(message, callback);
    }
}
