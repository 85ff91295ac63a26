// Stands in for Umeng's MobclickAgent: the page, session and event calls are kept in memory, in order, in MobclickAgent.calls (a run reads or clears it)
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    /** One call: the method's name, its page name, event id or context class, and an event's attributes. */
    public static final class Call {
        public final String method;
        public final String name;
        public final Map<String, String> params;

        Call(String method, String name, Map<String, String> params) {
            this.method = method;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + "(" + name + (params == null ? "" : ", " + params) + ")";
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onPageStart(String page) {
        calls.add(new Call("onPageStart", page, null));
    }

    public static void onPageEnd(String page) {
        calls.add(new Call("onPageEnd", page, null));
    }

    public static void onResume(Context context) {
        calls.add(new Call("onResume", context.getClass().getName(), null));
    }

    public static void onPause(Context context) {
        calls.add(new Call("onPause", context.getClass().getName(), null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        calls.add(new Call("onEvent", eventId, new HashMap<>(attributes)));
    }

    public static void onKillProcess(Context context) {
        calls.add(new Call("onKillProcess", context.getClass().getName(), null));
    }
}
