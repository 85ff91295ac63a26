package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 校验钥匙请求: content = the key bytes that the server handed out
 */
public class ReqCheckBluetoothKeyDowm extends MessageContent {
    private byte[] cmd;

    public void setCmd(byte[] cmd) {
        this.cmd = cmd;
    }

    @Override
    public byte[] encodeContent() {
        // Returns the caller's array itself, not a copy. It is null until setCmd is called.
        return cmd;
    }
}
