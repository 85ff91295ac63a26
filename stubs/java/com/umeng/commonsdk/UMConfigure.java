// Stands in for Umeng's UMConfigure: nothing to start, MobclickAgent keeps its records in memory
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
