/*
 * Assembles one outgoing frame from its header fields and a body. The body comes either from a
 * MessageContent or from the raw bytes in contentB. Callers set len, seq, event and a body, and
 * then getBytes lays them out and appends the CRC16 it computes. toString shows the fields,
 * including the crc left by the last getBytes.
 */
package com.dalvivo.ble.msg.base;

import com.dalvivo.ble.util.ByteUtil;
import com.dalvivo.ble.util.CRC16;

/**
 * 报文: 0x5B 0xF1 | len | seq (2, high byte first) | event | content | crc (2)
 * len counts seq, event, content and crc (content + 5); the CRC16 covers every byte before it.
 */
public class Message {
    private static final byte HEAD1 = (byte) 0x5B;
    private static final byte HEAD2 = (byte) 0xF1;

    private byte len;
    private short seq;
    private byte event;
    private MessageContent content;
    private byte[] contentB;
    private byte[] crc;

    public byte[] getBytes() {
        // The MessageContent's stored bytes take priority over contentB; if neither is set,
        // body.length throws NullPointerException.
        byte[] body = content != null ? content.getContent() : contentB;
        byte[] bs = new byte[body.length + 8];
        bs[0] = HEAD1;
        bs[1] = HEAD2;
        // len is copied exactly as it was set, not derived here; under the class rule, a 1-byte
        // body needs a len of 6.
        bs[2] = len;
        bs[3] = (byte) (seq >> 8);
        bs[4] = (byte) seq;
        bs[5] = event;
        System.arraycopy(body, 0, bs, 6, body.length);
        crc = new byte[2];
        // The CRC covers every byte before it. For example, a 1-byte body makes a 9-byte frame,
        // and the CRC is taken over the first 7 bytes and written into bytes 7 and 8.
        CRC16.get_crc16(bs, body.length + 6, crc);
        System.arraycopy(crc, 0, bs, body.length + 6, 2);
        return bs;
    }

    public void setLen(byte len) {
        this.len = len;
    }

    public short getSeq() {
        return seq;
    }

    public void setSeq(short seq) {
        this.seq = seq;
    }

    public byte getEvent() {
        return event;
    }

    public void setEvent(byte event) {
        this.event = event;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public byte[] getContentB() {
        return contentB;
    }

    public void setContentB(byte[] contentB) {
        this.contentB = contentB;
    }

    public void setCrc(byte[] crc) {
        this.crc = crc;
    }

    @Override
    public String toString() {
        return "Message{len=" + len + ", seq=" + seq + ", event=" + event
                + ", content=" + (content != null ? content : ByteUtil.bytesToHexString(contentB))
                + ", crc=" + ByteUtil.bytesToHexString(crc) + "}";
    }
}
