/*
 * An exception whose message is the ResultCode's name, for example "CONNECT_FAIL".
 */
package com.dalvivo.ble.exception;

import com.dalvivo.ble.ResultCode;

public class DalvivoBleException extends Exception {

    public DalvivoBleException(ResultCode resultCode) {
        super(resultCode.name());
    }
}
