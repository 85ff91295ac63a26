/*
 * Encodes whatever byte setCmd stored as a one-byte body; if setCmd was never called, that byte is
 * 0.
 */
package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 申请钥匙请求: content = 0x01
 */
public class ReqBluetoothKeyDown extends MessageContent {
    private byte cmd;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    @Override
    public byte[] encodeContent() {
        return new byte[]{cmd};
    }
}
