// Replaces FastBle's BleManager (com.clj.fastble, JCenter only): connects, writes and notifies to the car box stand-in (box.CarBox) at a MAC instead of a BluetoothGatt.
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.box.CarBox;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Every callback comes on the main looper, as a BLE stack posts them; the links are touched there only.
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final BleManager INSTANCE = new BleManager();

    /**
     * Connected devices by MAC, oldest first.
     */
    private final LinkedHashMap<String, Link> links = new LinkedHashMap<>();
    private volatile BluetoothAdapter adapter;
    private boolean log;
    private int maxConnectCount = 7;
    private int operateTimeout = 5000;

    private static class Link {
        final BleDevice device;
        final CarBox box;
        final BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;

        Link(BleDevice device, CarBox box, BleGattCallback gattCallback) {
            this.device = device;
            this.box = box;
            this.gattCallback = gattCallback;
        }
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        // FastBle caps this count at 7; this stub applies no cap.
        maxConnectCount = count;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /**
     * @return null before init, after destroy, or for a malformed MAC
     */
    public BleDevice getRemoteDevice(String mac) {
        BluetoothAdapter bluetoothAdapter = adapter;
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return new BleDevice(bluetoothAdapter.getRemoteDevice(mac));
    }

    /**
     * Fails when no reachable box is at the device's MAC; past the max count the oldest link is dropped.
     */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // FastBle's connect returns the BluetoothGatt; this one returns nothing, and on success it
        // hands the callback a null gatt.
        callback.onStartConnect();
        post(() -> {
            CarBox box = CarBox.at(bleDevice.getMac());
            if (box == null || !box.isReachable()) {
                log("connect fail " + bleDevice.getMac());
                callback.onConnectFail(bleDevice, new BleException("no answer from " + bleDevice.getMac()));
                return;
            }
            links.remove(bleDevice.getMac());
            while (!links.isEmpty() && links.size() >= maxConnectCount) {
                drop(links.keySet().iterator().next());
            }
            links.put(bleDevice.getMac(), new Link(bleDevice, box, callback));
            box.connected();
            log("connected " + bleDevice.getMac());
            callback.onConnectSuccess(bleDevice, null, BluetoothGatt.GATT_SUCCESS);
        }, 0);
    }

    /**
     * The box's answer, if any, goes to the notify callback of its link after onWriteSuccess; a write to an
     * unreachable box fails after the operate timeout.
     */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        post(() -> {
            Link link = find(bleDevice, uuidService, uuidWrite);
            if (link == null) {
                callback.onWriteFailure(new BleException("not connected, or no such characteristic"));
            } else if (!link.box.isReachable()) {
                post(() -> callback.onWriteFailure(new BleException("write timeout")), operateTimeout);
            } else {
                log("write " + data.length + " bytes to " + bleDevice.getMac());
                // The whole array goes out in one piece and is reported once. FastBle by default
                // splits data longer than 20 bytes into packets and reports each one.
                callback.onWriteSuccess();
                byte[] answer = link.box.receive(data);
                if (answer != null) {
                    post(() -> {
                        if (link.notifyCallback != null && links.get(link.device.getMac()) == link) {
                            link.notifyCallback.onCharacteristicChanged(answer);
                        }
                    }, 0);
                }
            }
        }, 0);
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        post(() -> {
            Link link = find(bleDevice, uuidService, uuidNotify);
            if (link == null) {
                callback.onNotifyFailure(new BleException("not connected, or no such characteristic"));
                return;
            }
            link.notifyCallback = callback;
            callback.onNotifySuccess();
        }, 0);
    }

    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }
        post(() -> drop(bleDevice.getMac()), 0);
    }

    public void disconnectAllDevice() {
        post(() -> {
            for (String mac : new ArrayList<>(links.keySet())) {
                drop(mac);
            }
        }, 0);
    }

    /**
     * Drops every link; init must come again before the next connect.
     */
    public void destroy() {
        disconnectAllDevice();
        adapter = null;
    }

    private Link find(BleDevice bleDevice, String uuidService, String uuidCharacteristic) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        boolean served = CarBox.SERVICE_UUID.equalsIgnoreCase(uuidService)
                && CarBox.CHARACTERISTIC_UUID.equalsIgnoreCase(uuidCharacteristic);
        return served ? link : null;
    }

    private void drop(String mac) {
        Link link = links.remove(mac);
        if (link != null) {
            log("disconnected " + mac);
            // The gatt passed here is null and the status is 0, where FastBle passes the real
            // BluetoothGatt and its status.
            link.gattCallback.onDisConnected(true, link.device, null, 0);
        }
    }

    private void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    private void log(String msg) {
        if (log) {
            Log.i(TAG, msg);
        }
    }
}
