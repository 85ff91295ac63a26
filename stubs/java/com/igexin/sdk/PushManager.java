// Stands in for the Getui push SDK's PushManager: a client id kept for the install in the app's SharedPreferences, and push messages a run hands to deliverMessage, given on the main looper to the registered GTIntentService once initialize and registerPushIntentService were called (kept until then)
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private boolean initialized;
    private Class<? extends GTIntentService> serviceClass;
    private GTIntentService service;
    private final List<String> pending = new ArrayList<>();
    private int sent;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Connects; the receiver then hears its pid, the client id and that it is online. */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        initialized = true;
        service = null;
        post();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        this.context = context.getApplicationContext();
        serviceClass = userIntentService;
        service = null;
        post();
    }

    /** 32 hex digits, made on first use and kept for the install. */
    public String getClientid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
        String id = preferences.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", id).apply();
        }
        return id;
    }

    /** A run's push: the payload (UTF-8) reaches the receiver's onReceiveMessageData. */
    public void deliverMessage(String payload) {
        pending.add(payload);
        post();
    }

    private void post() {
        new Handler(Looper.getMainLooper()).post(this::dispatch);
    }

    private void dispatch() {
        if (!initialized || serviceClass == null) return;
        if (service == null) {
            try {
                // Made directly rather than started by the system as a Service, so no
                // onStartCommand or onDestroy ever reaches it.
                service = serviceClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + serviceClass.getName(), e);
            }
            service.attach(context);
            service.onReceiveServicePid(context, Process.myPid());
            service.onReceiveClientId(context, getClientid(context));
            service.onReceiveOnlineState(context, true);
        }
        String clientId = getClientid(context);
        while (!pending.isEmpty()) {
            sent++;
            service.onReceiveMessageData(context, new GTTransmitMessage("task" + sent, "msg" + sent, clientId,
                    pending.remove(0).getBytes(StandardCharsets.UTF_8)));
        }
    }
}
