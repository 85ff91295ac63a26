/*
 * Hands out frame sequence numbers under a class lock: 1, 2 … 32767, then 1 again.
 */
package com.dalvivo.ble.util;

/**
 * 报文序号: 1..32767, then round again
 */
public class SequenceUtil {
    private static short sequence = 0;

    public static synchronized short getSequence() {
        sequence = (short) (sequence == Short.MAX_VALUE ? 1 : sequence + 1);
        return sequence;
    }
}
