/*
 * decodeContent, run after setContent, keeps the first body byte as the result; an empty body
 * throws ArrayIndexOutOfBoundsException.
 */
package com.dalvivo.ble.msg;

import com.dalvivo.ble.msg.base.MessageContent;

/**
 * 司机证件接管回应: content = result
 */
public class IdCardCtrlContentUp extends MessageContent {
    private byte result;

    @Override
    public void decodeContent() {
        result = content[0];
    }

    public byte getResult() {
        return result;
    }
}
