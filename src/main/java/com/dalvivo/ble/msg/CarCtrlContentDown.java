/*
 * Encodes the int command as a one-byte body that keeps only its low eight bits, so 0x109 becomes
 * 0x09.
 */
package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 车控请求: content = the command byte
 */
public class CarCtrlContentDown extends MessageContent {
    private int cmd;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    @Override
    public byte[] encodeContent() {
        return new byte[]{(byte) cmd};
    }
}
