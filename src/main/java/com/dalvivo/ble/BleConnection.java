/*
 * Connects to a BLE device by MAC through the FastBle BleManager singleton, writes framed Message
 * commands, and parses notifications, keeping connection state in DalvivoBleContext. request and
 * openNotify both use the device held in the context and the same service and characteristic
 * UUIDs. All state is static: request stores the last sent frame as hex, and the notification
 * handler reads it along with mStatus to check key data or join multi-packet payloads. It then
 * parses each frame and passes it to the listener.
 */
package com.dalvivo.ble;

import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dalvivo.ble.callback.OnConnectionListener;
import com.dalvivo.ble.callback.OnResponseListener;
import com.dalvivo.ble.exception.DalvivoBleException;
import com.dalvivo.ble.msg.base.Message;
import com.dalvivo.ble.util.ByteUtil;
import com.dalvivo.ble.util.CRC16;
import com.dalvivo.ble.util.SequenceUtil;

import java.util.Arrays;

public class BleConnection {
    /**
     * Set by callers to pick extra notification handling: 1 checks a CRC and fills keyLca and
     * keyLength, 2 appends packet payloads to mdata, any other value clears mdata; the handler
     * resets it to 0 after the final packet.
     */
    public static int mStatus;
    private static boolean inited = false;
    private static final String TAG = "car_task_blue";
    private OnResponseListener onResponseListener;
    public static String mdata = "";
    /**
     * Hex of the last frame written by request; the status-2 branch compares each packet's
     * sequence byte with it, so a request must come first.
     */
    private static String strDownMsg;
    private static int TIMEOUT = 5000;
    /**
     * Taken from bytes 6 and 7 of a status-1 notification, only after its CRC matches.
     */
    public static int keyLca;
    public static int keyLength;

    private BleConnection() {
    }

    public static void init() {
        inited = true;
    }

    /**
     * 连接
     *
     * @throws DalvivoBleException
     */
    public static void connect(final String mac, final OnConnectionListener mListener) throws DalvivoBleException {
        Log.i(TAG, "....connect");

        // When the context already reports a connection, the listener gets success with null and
        // zero arguments and BleManager is not asked to connect.
        if (DalvivoBleContext.getInstance().isConnected()) {
            mListener.onConnectSucc(null, null, 0);
            return;
        }
        BleDevice bleDevice = BleManager.getInstance().getRemoteDevice(mac);
        if (bleDevice == null) {
            throw new DalvivoBleException(ResultCode.CONNECT_FAIL);
        }
        Log.i(TAG, "获取到设备:" + bleDevice);
        BleManager.getInstance().connect(bleDevice, mListener);
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        Log.i(TAG, "断开连接");
        // BleManager disconnects the device still held in the context, so the context fields are
        // cleared only afterwards.
        BleManager.getInstance().disconnect(DalvivoBleContext.getInstance().getBleDevice());
        DalvivoBleContext.getInstance().setConnected(false);
        DalvivoBleContext.getInstance().setBleDevice(null);
        DalvivoBleContext.getInstance().setBleMac(null);
    }

    /**
     * 发送消息
     *
     * @throws DalvivoBleException
     */
    public static void request(Message message, BleWriteCallback callback) throws DalvivoBleException {
        request(message, TIMEOUT, callback);
    }

    /**
     * 发送消息
     *
     * @param timeout  写数据超时时间
     * @param callback 写指令回调
     * @throws DalvivoBleException
     */
    public static void request(Message message, int timeout, BleWriteCallback callback) throws DalvivoBleException {
        if (DalvivoBleContext.getInstance().getBleDevice() == null) {
            throw new DalvivoBleException(ResultCode.NOT_CONNECTED);
        }
        // The sequence is set first, then the content is encoded and stored back so getBytes
        // serialises the encoded form.
        message.setSeq(SequenceUtil.getSequence());
        byte[] bs = message.getContent().encodeContent();
        message.getContent().setContent(bs);
        // The length byte is the encoded content size plus 5, so 3 content bytes give 8.
        message.setLen((byte) (bs.length + 5));

        strDownMsg = ByteUtil.bytesToHexString(message.getBytes());
        Log.i(TAG, "ble请求:" + message + ",hex:" + strDownMsg);
        // The timeout is set on the shared BleManager before the write, so it also holds for later
        // operations until set again.
        BleManager.getInstance().setOperateTimeout(timeout);
        BleManager.getInstance().write(DalvivoBleContext.getInstance().getBleDevice(), DalvivoBleContext.getServiceUUID(),
                DalvivoBleContext.getCharacterUUID(), message.getBytes(),
                callback);
    }

    /**
     * 打开通知
     */
    public static void openNotify(final OnResponseListener od) {
        // Each notification first gets the mStatus-specific handling, then, unless that returned
        // early, is parsed as a frame and passed to od.
        BleManager.getInstance().notify(DalvivoBleContext.getInstance().getBleDevice(),
                DalvivoBleContext.getServiceUUID(),
                DalvivoBleContext.getCharacterUUID(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "....onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.i(TAG, exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        Log.i(TAG, "接收:" + ByteUtil.bytesToHexString(data) + "长度="
                                + ByteUtil.bytesToHexString(data).length());
                        //对接收到的数据进行操作,分别是对响应开关锁时两个返回值的crc校验
                        if (mStatus == 1) {
                            Log.i(TAG, "data的长度=:" + data.length);
                            // The CRC over bytes 0 to 7 must equal the last two bytes; for a
                            // 12-byte notification, bytes 10 and 11 are compared and bytes 8 and 9
                            // are ignored.
                            if (data.length > 8) {
                                byte[] mesage = new byte[8];
                                byte[] crc = new byte[2];
                                byte[] pid1 = new byte[1];
                                byte[] pid2 = new byte[1];
                                System.arraycopy(data, 0, mesage, 0, 8);
                                Log.i(TAG, "接收到返回值Message" + ByteUtil.bytesToHexString(mesage));

                                System.arraycopy(data, data.length - 2, crc, 0, 2);
                                Log.i(TAG, "接收到返回值的后两位crc:" + ByteUtil.bytesToHexString(crc));

                                System.arraycopy(data, 6, pid1, 0, 1);
                                Log.i(TAG, "接收到返回值pid1:" + ByteUtil.bytesToHexString(pid1));
                                System.arraycopy(data, 7, pid2, 0, 1);
                                Log.i(TAG, "接收到返回值pid2:" + ByteUtil.bytesToHexString(pid2));
                                byte[] mcrc = new byte[2];
                                CRC16.get_crc16(mesage, mesage.length, mcrc);
                                Log.i(TAG, "通过返回的Message计算出CRC的值:" + ByteUtil.bytesToHexString(mcrc));
                                boolean mCRC = Arrays.equals(mcrc, crc);
                                // A mismatch returns, so this notification neither sets the key
                                // fields nor reaches od.
                                if (!mCRC) {
                                    Log.i(TAG, "crc校验失败");
                                    return;
                                }
                                Log.i(TAG, "crc校验通过");
                                keyLca = CRC16.getPid16(ByteUtil.bytesToHexString(pid1));
                                keyLength = CRC16.getPid16(ByteUtil.bytesToHexString(pid2));
                                Log.i(TAG, "pid1=" + CRC16.getPid16(ByteUtil.bytesToHexString(pid1)));
                                Log.i(TAG, "pid2=" + CRC16.getPid16(ByteUtil.bytesToHexString(pid2)));
                            }
                        } else if (mStatus == 2) {
                            // Each byte is two hex characters, so more than 20 characters means at
                            // least 11 bytes, and offsets 8 to 10 are byte 4, the low sequence
                            // byte.
                            if (ByteUtil.bytesToHexString(data).length() > 20) {
                                String str = ByteUtil.bytesToHexString(data);
                                Log.i(TAG, "str:" + str);
                                String srtDown = strDownMsg.substring(8, 10);
                                Log.i(TAG, "srtDown:" + srtDown);
                                String strUp = str.substring(8, 10);
                                Log.i(TAG, "strUp:" + strUp);
                                int down = CRC16.getPid16(srtDown.substring(0, 2));
                                Log.i(TAG, "下行序号:" + down);
                                int up = CRC16.getPid16(strUp.substring(0, 2));
                                Log.i(TAG, "上行序号:" + up);
                                // A packet answering a different request is dropped, including the
                                // od callback.
                                if (down != up) {
                                    return;
                                }
                                // The payload runs from byte 8 up to the last two bytes; bytes 6
                                // and 7 give packet count and packet number. With count 3, packets
                                // 1 and 2 append, packet 3 appends and sets mStatus to 0, and a
                                // number above the count appends nothing.
                                String str1 = str.substring(16, str.length() - 4);
                                Log.i(TAG, "str1:" + str1);
                                int packageCount = CRC16.getPid16(str.substring(12, 14));
                                int serialNumber = CRC16.getPid16(str.substring(14, 16));
                                Log.i(TAG, "包总数:" + packageCount + "--------和序号:" + serialNumber);
                                if (packageCount > serialNumber) {
                                    mdata = String.format("%s%s", mdata, str1);
                                } else if (packageCount == serialNumber) {
                                    mdata = String.format("%s%s", mdata, str1);
                                    mStatus = 0;
                                }
                                Log.i(TAG, "mdata:" + mdata.toString());

                            }
                        } else {
                            mdata = "";
                        }
                        // Frame parsing runs whatever mStatus is: bytes 0 and 1 are the header, 2
                        // the length, 3 and 4 the sequence, 5 the event.
                        if (data.length <= 5) {
                            Log.i(TAG, "报文长度不正确,len=" + data.length);
                            return;
                        }
                        if (data[0] != (byte) 0x5b) {
                            Log.i(TAG, "报文头不正确");
                            return;
                        }

                        if (data[1] != (byte) 0xF1) {
                            Log.i(TAG, "报文头不正确");
                            return;
                        }

                        byte len = data[2];
                        // len is a signed byte, so raw values above 0x7F read as negative and are
                        // rejected with anything over 50.
                        if (len < 0 || len > 50) {
                            Log.i(TAG, "报文长度不合法,len=" + len);
                            return;
                        }
                        // len of at least 5 keeps the content size len - 5 non-negative, and at
                        // least len + 1 bytes keep the slice from index 6 to index len inside the
                        // array; len 8 needs 9 bytes.
                        if (len < 5 || data.length < len + 1) {
                            Log.i(TAG, "报文长度不合法,len=" + len);
                            return;
                        }
                        byte event = data[5];

                        if (!EventType.validCMD(event)) {
                            Log.i(TAG, "不支持的指令,event=" + event);
                            return;
                        }

                        byte[] seqb = ByteUtil.subBytes(data, 3, 2);
                        short seq = ByteUtil.bytes2Short(seqb);

                        if (seq < 0 || seq > 32767) {
                            Log.i(TAG, "报文序号不合法,seq=" + seq);
                        }

                        Message message = new Message();
                        message.setLen(len);
                        message.setSeq(seq);
                        message.setEvent(event);

                        // The CRC field is the two bytes starting at index len - 2.
                        message.setContentB(ByteUtil.subBytes(data, 6, len - 5));
                        message.setCrc(ByteUtil.subBytes(data, len - 2, 2));

                        od.onResponse(message);
                    }
                });
    }
}
