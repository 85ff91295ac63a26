// Stand-in for the car's Bluetooth box (a device): present at a MAC address, it reads each frame written to it and answers as the box would.
package com.clj.fastble.box;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Frames both ways: 0x5B 0xF1 | len | seq (2, high byte first) | event | content | crc (2, high byte first);
 * len = content + 5; the CRC (CRC-16/CCITT-FALSE) covers every byte before it. An answer carries its request's seq
 * and event. Frames with a bad head, length or CRC, and events it does not serve, get no answer.
 * <ul>
 * <li>0x04 key request: answers (loc, len) of a key within the box's secret; the key the server hands out is
 * {@link #keyFor}(loc, len).</li>
 * <li>0x05 key check (content: the key's bytes): answers 0x00 for that key, 0x01 for another.</li>
 * <li>0x01 car control (content: command 0x02 open, 0x03 close, 0x04 power off, 0x05 power on, 0x06/0x07 forced
 * open/close, 0x08 open and power on, 0x09 close and power off) answers (result, 0x01 online) and keeps the door and
 * power state; 0x06 return car answers (result, 0x01), result 0x02 while the door is open. Until a key has passed the
 * check on this connection both answer 0x12 (permission refused).</li>
 * </ul>
 */
public class CarBox {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

    private static final byte CAR_CTRL = 0x01, REQ_KEY = 0x04, CHECK_KEY = 0x05, RETURN_CAR = 0x06;
    private static final byte OK = 0x00, FAIL = 0x01, DOOR_OPEN = 0x02, REFUSED = 0x12, ONLINE = 0x01;
    private static final int KEY_LENGTH = 8;
    private static final Map<String, CarBox> PRESENT = new HashMap<>();

    private final String secret;
    private final Random random = new Random();
    private volatile boolean reachable = true;
    private boolean doorOpen;
    private boolean powerOn;
    private int keyLoc = -1;
    private boolean keyChecked;
    private boolean corruptNext;

    private CarBox(String secret) {
        this.secret = secret;
    }

    /**
     * Puts a box at this MAC (upper case, as the framework writes it), in place of any box there.
     *
     * @param secret at least 8 characters
     */
    public static synchronized CarBox place(String mac, String secret) {
        CarBox box = new CarBox(secret);
        PRESENT.put(mac, box);
        return box;
    }

    /**
     * @return the box at this MAC, or null when none is present
     */
    public static synchronized CarBox at(String mac) {
        return PRESENT.get(mac);
    }

    public static synchronized void removeAll() {
        PRESENT.clear();
    }

    /**
     * An unreachable box refuses connections and leaves writes unanswered.
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public boolean isReachable() {
        return reachable;
    }

    public synchronized boolean isDoorOpen() {
        return doorOpen;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    /**
     * @return the key that the server hands out for the (loc, len) this box answered
     */
    public String keyFor(int loc, int len) {
        return secret.substring(loc, loc + len);
    }

    /**
     * The next answer goes out with a wrong CRC, as line noise would leave it.
     */
    public synchronized void corruptNextAnswer() {
        corruptNext = true;
    }

    /**
     * A new connection: a key must pass the check again.
     */
    public synchronized void connected() {
        keyLoc = -1;
        keyChecked = false;
    }

    /**
     * @return the frame the box notifies back, or null when it gives no answer
     */
    public synchronized byte[] receive(byte[] frame) {
        if (frame.length < 8 || frame[0] != 0x5B || frame[1] != (byte) 0xF1) {
            return null;
        }
        int len = frame[2] & 0xFF;
        if (frame.length != len + 3 || crc(frame, len + 1) != ((frame[len + 1] & 0xFF) << 8 | (frame[len + 2] & 0xFF))) {
            return null;
        }
        byte[] in = Arrays.copyOfRange(frame, 6, len + 1);
        byte[] out;
        switch (frame[5]) {
            case REQ_KEY:
                keyLoc = random.nextInt(Math.min(secret.length() - KEY_LENGTH, 127) + 1);
                keyChecked = false;
                out = new byte[]{(byte) keyLoc, KEY_LENGTH};
                break;
            case CHECK_KEY:
                keyChecked = keyLoc >= 0 && new String(in, StandardCharsets.UTF_8).equals(keyFor(keyLoc, KEY_LENGTH));
                out = new byte[]{keyChecked ? OK : FAIL};
                break;
            case CAR_CTRL:
                out = new byte[]{keyChecked ? carCtrl(in.length > 0 ? in[0] : 0) : REFUSED, ONLINE};
                break;
            case RETURN_CAR:
                out = new byte[]{keyChecked ? (doorOpen ? DOOR_OPEN : OK) : REFUSED, ONLINE};
                break;
            default:
                return null;
        }
        byte[] answer = new byte[out.length + 8];
        System.arraycopy(frame, 0, answer, 0, 6);
        answer[2] = (byte) (out.length + 5);
        System.arraycopy(out, 0, answer, 6, out.length);
        int crc = crc(answer, out.length + 6) ^ (corruptNext ? 1 : 0);
        corruptNext = false;
        answer[out.length + 6] = (byte) (crc >> 8);
        answer[out.length + 7] = (byte) crc;
        return answer;
    }

    private byte carCtrl(byte cmd) {
        switch (cmd) {
            case 0x02:
            case 0x06:
                doorOpen = true;
                break;
            case 0x03:
            case 0x07:
                doorOpen = false;
                break;
            case 0x04:
                powerOn = false;
                break;
            case 0x05:
                powerOn = true;
                break;
            case 0x08:
                doorOpen = true;
                powerOn = true;
                break;
            case 0x09:
                doorOpen = false;
                powerOn = false;
                break;
            default:
                return FAIL;
        }
        return OK;
    }

    private static int crc(byte[] bs, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (bs[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
