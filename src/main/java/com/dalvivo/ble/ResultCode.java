/*
 * Error codes, each of whose names DalvivoBleException uses as its message.
 */
package com.dalvivo.ble;

/**
 * 错误码
 */
public enum ResultCode {
    CONNECT_FAIL,
    NOT_CONNECTED
}
