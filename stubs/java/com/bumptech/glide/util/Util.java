// Replaces Glide's util.Util (com.bumptech.glide, from Google's Maven here unreachable)
package com.bumptech.glide.util;

import android.graphics.Bitmap;

public final class Util {

    private Util() {
    }

    public static int getBitmapByteSize(Bitmap bitmap) {
        // No recycled check here; Glide throws IllegalStateException for a recycled bitmap.
        return bitmap.getAllocationByteCount();
    }
}
