package com.dalvivo.ble.util;

/**
 * CRC-16/CCITT-FALSE (poly 0x1021, init 0xFFFF)
 */
public class CRC16 {

    /**
     * @param len how many bytes of data, from the first, the CRC covers
     * @param out receives the CRC, high byte first
     */
    public static void get_crc16(byte[] data, int len, byte[] out) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                // Shifts MSB first. Bits above 16 pile up in crc but never reach out, since only
                // the low 16 bits are written.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // out must have room for at least two bytes.
        out[0] = (byte) (crc >> 8);
        out[1] = (byte) crc;
    }

    /**
     * @param hex hex digits, e.g. one byte from ByteUtil.bytesToHexString
     */
    public static int getPid16(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
