// Stands in for the phone's camera: its frame is a picture a run sets, or a flat colour with the time drawn on it
package com.dalvivo.camera.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraDevice {
    private static final int WIDTH = 480;
    private static final int HEIGHT = 640;

    private static Bitmap sPicture;
    private static Bitmap sGenerated;
    private static long sGeneratedSecond = -1;
    private static volatile int sFlash;

    private CameraDevice() {
    }

    /**
     * What the camera sees from now on; null goes back to the generated frame.
     */
    public static synchronized void setPicture(Bitmap picture) {
        sPicture = picture;
    }

    /**
     * The current frame. It is shared: callers read it and do not recycle it.
     */
    public static synchronized Bitmap frame() {
        if (sPicture != null) {
            return sPicture;
        }
        long now = System.currentTimeMillis();
        if (sGenerated == null || now / 1000 != sGeneratedSecond) {
            sGeneratedSecond = now / 1000;
            sGenerated = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sGenerated);
            canvas.drawColor(Color.rgb(96, 125, 139));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(40);
            paint.setTextAlign(Paint.Align.CENTER);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now));
            canvas.drawText(time, WIDTH / 2f, HEIGHT / 2f, paint);
        }
        return sGenerated;
    }

    /**
     * 0 off, 1 on, 2 auto
     */
    public static void setFlash(int flash) {
        sFlash = flash;
    }

    public static int getFlash() {
        return sFlash;
    }
}
