// Replaces FastBle's BleWriteCallback (com.clj.fastble, JCenter only), in the no-argument onWriteSuccess form this app overrides.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess();

    public abstract void onWriteFailure(BleException exception);
}
