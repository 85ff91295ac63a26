// Replaces Glide's load.engine.cache.MemorySizeCalculator (com.bumptech.glide, from Google's Maven here unreachable): a memory cache of two screens of ARGB pixels, within 40% (33% on low-RAM devices) of the app's memory class less the array pool
package com.bumptech.glide.load.engine.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

public final class MemorySizeCalculator {
    private final int memoryCacheSize;

    private MemorySizeCalculator(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean lowRam = am.isLowRamDevice();
        int maxSize = Math.round(am.getMemoryClass() * 1024 * 1024 * (lowRam ? 0.33f : 0.4f));
        int available = maxSize - (lowRam ? 2 : 4) * 1024 * 1024;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenSize = dm.widthPixels * dm.heightPixels * 4;
        // Bitmap pool: one screen (Android 8 and later keep bitmaps outside the Java heap)
        int poolScreens = 1, cacheScreens = 2;
        if ((poolScreens + cacheScreens) * screenSize <= available) {
            memoryCacheSize = cacheScreens * screenSize;
        } else {
            memoryCacheSize = Math.round((float) available / (poolScreens + cacheScreens) * cacheScreens);
        }
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MemorySizeCalculator build() {
            return new MemorySizeCalculator(context);
        }
    }
}
