/*
 * Builds a one-byte body from the byte setCmd stored, or 0 if setCmd was never called.
 */
package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 申请还车请求: content = 0x02
 */
public class ReqReturnCarDown extends MessageContent {
    private byte cmd;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    @Override
    public byte[] encodeContent() {
        return new byte[]{cmd};
    }
}
