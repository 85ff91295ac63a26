/*
 * Bridges the BLE library's GATT callback to app code. Each connection event first updates the
 * shared DalvivoBleContext, and only then calls the subclass hook, so each hook runs with the
 * context already changed.
 */
package com.dalvivo.ble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dalvivo.ble.DalvivoBleContext;

/**
 * 连接回调: keeps DalvivoBleContext in step with the connection, then calls the matching method below
 */
public abstract class OnConnectionListener extends BleGattCallback {

    public abstract void onConnectSucc(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onConnectFail(BleException exception);

    public abstract void onBleDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // The device is stored before the flag turns true. With both fields volatile, a thread
        // that reads connected as true then finds this device, unless a later failure or
        // disconnect has already cleared it.
        DalvivoBleContext.getInstance().setBleDevice(bleDevice);
        DalvivoBleContext.getInstance().setConnected(true);
        onConnectSucc(bleDevice, gatt, status);
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        DalvivoBleContext.getInstance().setConnected(false);
        DalvivoBleContext.getInstance().setBleDevice(null);
        onConnectFail(exception);
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
        DalvivoBleContext.getInstance().setConnected(false);
        DalvivoBleContext.getInstance().setBleDevice(null);
        onBleDisConnected(isActiveDisConnected, device, gatt, status);
    }
}
