// Replaces Glide's load.engine.cache.MemorySizeCalculator (com.bumptech.glide, from Google's Maven here unreachable): the map's marker-icon cache gets an eighth of the memory the system grants the app
package com.bumptech.glide.load.engine.cache;

import android.app.ActivityManager;
import android.content.Context;

public final class MemorySizeCalculator {
    private final int memoryCacheSize;

    private MemorySizeCalculator(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A fixed eighth here; Glide sizes it from screen pixels.
        memoryCacheSize = am.getMemoryClass() * 1024 * 1024 / 8;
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
