// Stands in for the Getui push SDK's GTIntentService: the base of the app's push receiver, a Service that PushManager hands the client id, online state and messages (declare it in the manifest and register it with PushManager.registerPushIntentService)
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onReceiveServicePid(Context context, int pid) {
    }

    public void onReceiveClientId(Context context, String clientid) {
    }

    public void onReceiveOnlineState(Context context, boolean online) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    /** PushManager makes the one instance itself, on the application's context. */
    void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }
}
