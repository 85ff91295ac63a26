/*
 * Keeps one shared, eagerly created instance holding the BLE link's state: a connected flag, the
 * device and a MAC string, plus static UUID getters. OnConnectionListener writes the flag and the
 * device on each connection event, and other code reads them through getInstance.
 */
package com.dalvivo.ble;

import com.clj.fastble.data.BleDevice;

/**
 * 连接上下文: the one car box this app talks to
 */
public class DalvivoBleContext {
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHARACTER_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private static final DalvivoBleContext INSTANCE = new DalvivoBleContext();

    /**
     * These fields are volatile so that writes on the callback thread reach other threads. The
     * flag and the device change in separate writes, so a reader may briefly see only one of them
     * updated.
     */
    private volatile boolean connected;
    private volatile BleDevice bleDevice;
    private volatile String bleMac;

    private DalvivoBleContext() {
    }

    public static DalvivoBleContext getInstance() {
        return INSTANCE;
    }

    /**
     * 写和通知共用的服务
     */
    public static String getServiceUUID() {
        return SERVICE_UUID;
    }

    /**
     * 写和通知共用的特征
     */
    public static String getCharacterUUID() {
        return CHARACTER_UUID;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }
}
