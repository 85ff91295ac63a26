/*
 * decodeContent, called after setContent, copies the reply's first byte into result; until then
 * getResult returns 0.
 */
package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 钥匙校验回应: content = result, 0x00 钥匙正确
 */
public class ReqCheckBluetoothKeyUp extends MessageContent {
    private byte result;

    @Override
    public void decodeContent() {
        result = content[0];
    }

    public byte getResult() {
        return result;
    }
}
