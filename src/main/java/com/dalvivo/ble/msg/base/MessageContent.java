package com.dalvivo.ble.msg.base;

import com.dalvivo.ble.util.ByteUtil;

/**
 * 消息体: a down message encodes its fields into bytes, an up message decodes its bytes into fields
 */
public abstract class MessageContent {
    protected byte[] content;

    /**
     * The default encode returns the raw content. Subclasses with fields override this and
     * decodeContent, which does nothing here.
     */
    public byte[] encodeContent() {
        return content;
    }

    public void decodeContent() {
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + ByteUtil.bytesToHexString(content) + "}";
    }
}
