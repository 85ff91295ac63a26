package com.dalvivo.ble.util;

public class ByteUtil {

    /**
     * @return upper-case hex, two digits a byte; "" for null
     */
    public static String bytesToHexString(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        if (bs != null) {
            for (byte b : bs) {
                // The & 0xFF mask keeps a negative byte such as 0x80 from printing as FFFFFF80.
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * @param bs two bytes, high byte first
     */
    public static short bytes2Short(byte[] bs) {
        // Masks stop sign extension: {0x80, 0x01} gives 0x8001, which is -32767 as a short.
        return (short) (((bs[0] & 0xFF) << 8) | (bs[1] & 0xFF));
    }
}
