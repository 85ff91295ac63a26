// Stands in for the AMap SDK's BitmapDescriptor: the bitmap a marker is drawn with
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The size stays known after recycle(): a marker whose bitmap is gone keeps its place. */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void recycle() {
        if (!bitmap.isRecycled()) bitmap.recycle();
    }
}
