package com.dalvivo.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.box.CarBox;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dalvivo.ble.callback.OnConnectionListener;
import com.dalvivo.ble.callback.OnResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The module's own connect / request / notify path against the car box stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConnectionTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private CarBox box;
    /** What the listener heard, one line per callback. */
    private final List<String> heard = new ArrayList<>();

    private final BleWriteCallback write = new BleWriteCallback() {
        @Override
        public void onWriteSuccess() {
        }

        @Override
        public void onWriteFailure(BleException exception) {
            heard.add("write failed");
        }
    };

    @Before
    public void connect() throws Exception {
        box = CarBox.place(MAC, "k3y-s3cret-0f-the-box");
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        BleConnection.connect(MAC, new OnConnectionListener() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectSucc(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                heard.add("connected");
            }

            @Override
            public void onConnectFail(BleException exception) {
                heard.add("connect failed");
            }

            @Override
            public void onBleDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
        idle();
        BleConnection.openNotify(new OnResponseListener() {
            @Override
            public void onCarCtrlRes(short seq, EventType eventType, byte result, byte status) {
                heard.add(eventType + " " + result + " " + status);
            }

            @Override
            public void onCheckRes(short seq, EventType eventType, byte result) {
                heard.add(eventType + " " + result);
            }

            @Override
            public void onKeyRes(short seq, EventType eventType, byte result, byte status) {
                heard.add(eventType + " " + result + " " + status);
            }

            @Override
            public void onReturnCar(short seq, EventType eventType, byte result, byte status) {
                heard.add(eventType + " " + result + " " + status);
            }

            @Override
            public void onIdCardCtrlRes(short seq, byte result) {
                heard.add("idcard " + result);
            }
        });
        idle();
    }

    @After
    public void disconnect() {
        BleConnection.disconnect();
        BleConnection.mStatus = 0;
        CarBox.removeAll();
        idle();
    }

    @Test
    public void keyAnswerWithBadCrcIsRefused() throws Exception {
        BleConnection.mStatus = 1;
        box.corruptNextAnswer();
        Request.reqKey(write);
        idle();
        assertEquals("[connected]", heard.toString());

        Request.reqKey(write);
        idle();
        assertEquals("CMD_REQ_KEY " + BleConnection.keyLca + " " + BleConnection.keyLength, heard.get(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
