/*
 * Paints the bitmap from CameraDevice.frame(), scaled to cover the view and centred, while a
 * started flag is set; otherwise it paints black. start and stop only flip that flag and request a
 * draw, and onDraw keeps the redraw going itself. captureImage compresses the frame to JPEG on the
 * calling thread and delivers the bytes through a main-looper Handler.
 */
package com.dalvivo.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dalvivo.camera.device.CameraDevice;

import java.io.ByteArrayOutputStream;

/**
 * 相机预览: shows the camera's current frame while started, and takes JPEG pictures
 */
public class CameraView extends View {
    /** 预览刷新间隔 */
    private static final long FRAME_INTERVAL = 100;
    private static final int JPEG_QUALITY = 90;

    /**
     * This handler is bound to the main looper, so captureImage callbacks run on the main thread
     * whichever thread called captureImage.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private boolean mStarted;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 打开相机预览
     */
    public void start() {
        mStarted = true;
        // The draw requested here starts the refresh loop in onDraw; the draw that stop requests
        // paints black and ends the loop.
        invalidate();
    }

    /**
     * 关闭相机预览
     */
    public void stop() {
        mStarted = false;
        invalidate();
    }

    /**
     * @param flash 0 关, 1 开, 2 自动
     */
    public void setFlash(int flash) {
        CameraDevice.setFlash(flash);
    }

    /**
     * 拍照: the current frame as JPEG bytes, handed to the callback on the main thread
     */
    public void captureImage(final CameraKitEventCallback<byte[]> callback) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CameraDevice.frame().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        final byte[] jpeg = out.toByteArray();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.callback(jpeg, CameraView.this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (!mStarted) {
            return;
        }
        // 居中裁剪铺满
        Bitmap frame = CameraDevice.frame();
        // The larger of the two ratios fills both axes. For example, a 1080x1920 view and a
        // 640x480 frame give a scale of 4.0, so the frame is drawn at 2560x1920, shifted left by
        // 740 px, with its sides cropped.
        float scale = Math.max(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - frame.getWidth() * scale) / 2f, (getHeight() - frame.getHeight() * scale) / 2f);
        canvas.drawBitmap(frame, mMatrix, mPaint);
        // The next draw is scheduled only while the view is started, so after stop the next onDraw
        // returns early and the loop ends.
        postInvalidateDelayed(FRAME_INTERVAL);
    }
}
