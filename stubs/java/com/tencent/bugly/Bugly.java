// Stands in for Tencent Bugly's entry point: starts the upgrade check (Beta); no crash reports leave the device
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
        Beta.init(context, isDebug);
    }
}
