package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 车控回应: content = result, status
 */
public class CarCtrlContentUp extends MessageContent {
    private byte result;
    private byte status;

    @Override
    public void decodeContent() {
        // Content must be set with at least two bytes before decoding. Shorter content throws
        // ArrayIndexOutOfBoundsException.
        result = content[0];
        status = content[1];
    }

    /**
     * 结果码, 0x00 成功
     */
    public byte getResult() {
        return result;
    }

    /**
     * 车机状态, 0x01 在线
     */
    public byte getStatus() {
        return status;
    }
}
