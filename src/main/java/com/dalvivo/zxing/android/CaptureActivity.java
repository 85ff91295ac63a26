/*
 * Runs a barcode scan loop behind a preview screen that is built in code. mScan works as a
 * generation number. initResume bumps it and starts a loop on the decode thread tagged with the
 * new value. onPause, onDestroy, a manual-input tap and a delivered result also bump it, so any
 * loop or pending result holding an older number does nothing more. Frames are decoded with ZXing
 * every DECODE_INTERVAL ms until one yields text, and that text goes to showDecodeResult on the
 * main thread.
 */
package com.dalvivo.zxing.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivo.camera.device.CameraDevice;
import com.dalvivo.camerakit.CameraView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码页面: decodes the camera's frames on a background thread while resumed and hands the first
 * result to {@link #showDecodeResult(String)}; tapping the manual-input tips hands over "manual_input".
 * Scanning stops at a result and starts again with {@link #initResume()}.
 */
public class CaptureActivity extends AppCompatActivity {
    /** 手动输入 */
    private static final String MANUAL_INPUT = "manual_input";
    /** 两次识别的间隔 */
    private static final long DECODE_INTERVAL = 200;
    private static final int HEADER_COLOR = 0xB3FFFFFF;

    /** 状态栏位置的顶部条 */
    protected View headerBarView;
    protected TextView tvTitle;
    protected TextView tvManualInputTips;
    protected TextView tvSupportBrand;

    private CameraView mPreview;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The reader is used only from the decode thread, so two decodes never share its state at the
     * same time.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /** The running scan; a scan loop whose number is no longer this one stops. */
    private volatile int mScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run first, because createContentView assigns mPreview and the
        // TextViews that handleView and initResume use. initCreate builds the decode handler
        // before onResume needs it.
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        initCreate();
        handleView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bumping first ends the running loop at its next check. For example, loop 3 sees mScan 4
        // and returns, and onResume then starts loop 5.
        mScan++;
        mPreview.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScan++;
        // The bump stops any result already posted to the main thread from reaching
        // showDecodeResult. quit then ends the decode looper and discards its queued posts.
        mDecodeThread.quit();
    }

    protected void initCreate() {
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    protected void handleView() {
        tvTitle.setText("扫一扫");
        tvManualInputTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mScan is bumped before the callback, so a frame being decoded right now cannot
                // deliver a second result after the manual choice.
                mScan++;
                showDecodeResult(MANUAL_INPUT);
            }
        });
    }

    /**
     * 开始(重新)扫码
     */
    protected void initResume() {
        mPreview.start();
        // The scan number is captured per loop, and every later check compares it with the field
        // to learn whether this loop is still current.
        final int scan = ++mScan;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // A superseded loop exits here on its next run. Both loops share this one thread,
                // so they never decode at the same time.
                if (scan != mScan) {
                    return;
                }
                final String result = decode(CameraDevice.frame());
                if (result == null) {
                    // a real-time wait, so scanning goes on even while the looper clock stands still
                    try {
                        // Sleeping blocks the decode thread for 200 ms between attempts; an
                        // interrupt ends the loop without reposting.
                        Thread.sleep(DECODE_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Requeues the same Runnable, so the captured scan number carries into the
                    // next attempt.
                    mDecodeHandler.post(this);
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The number is rechecked on the main thread, so a pause, a manual tap or
                        // a newer scan after the decode finished drops this result.
                        if (scan == mScan) {
                            mScan++;
                            showDecodeResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 扫码结果, or "manual_input" when the user chose to type the code in
     */
    protected void showDecodeResult(String result) {
    }

    /**
     * 支持的品牌
     */
    protected void setSupportBrandTips(String tips) {
        // tvSupportBrand exists only after onCreate has built the views, so this must not be
        // called any earlier.
        tvSupportBrand.setText("支持品牌：" + tips);
    }

    private String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Holds one ARGB int per pixel and is allocated anew for each frame; for example, a
        // 1280x720 frame needs 921,600 ints.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPreview = new CameraView(this);
        root.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        headerBarView = new View(this);
        headerBarView.setBackgroundColor(HEADER_COLOR);
        // Added with zero height, so it takes up space only once something gives it a height.
        header.addView(headerBarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        FrameLayout titleBar = new FrameLayout(this);
        titleBar.setBackgroundColor(HEADER_COLOR);
        TextView back = text("返回", 16, Color.BLACK);
        back.setGravity(Gravity.CENTER_VERTICAL);
        back.setPadding(dp(16), 0, dp(16), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tvTitle = text("", 18, Color.BLACK);
        titleBar.addView(tvTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        header.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        root.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        tvManualInputTips = text("扫不出来？点此手动输入", 14, Color.WHITE);
        tvManualInputTips.setPadding(dp(16), dp(8), dp(16), dp(8));
        bottom.addView(tvManualInputTips);
        tvSupportBrand = text("", 12, Color.WHITE);
        tvSupportBrand.setPadding(dp(16), dp(8), dp(16), 0);
        bottom.addView(tvSupportBrand);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        bottomParams.bottomMargin = dp(48);
        root.addView(bottom, bottomParams);
        return root;
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int dp) {
        // Converts dp to pixels with rounding; for example, at density 2.75, dp(48) is 132 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
