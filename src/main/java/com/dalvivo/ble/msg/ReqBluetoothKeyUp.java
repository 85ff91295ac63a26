package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 钥匙回应: content = lca, length of the key the server is to hand out
 */
public class ReqBluetoothKeyUp extends MessageContent {
    private byte result;
    private byte status;

    @Override
    public void decodeContent() {
        // Two bytes, laid out like the other replies. result holds the key position and status
        // holds the key length.
        result = content[0];
        status = content[1];
    }

    /**
     * 钥匙位置 (lca)
     */
    public byte getResult() {
        return result;
    }

    /**
     * 钥匙长度
     */
    public byte getStatus() {
        return status;
    }
}
