// Replaces ImmersionBar (com.gyf.immersionbar, JitPack only): lays an Activity's (or its Dialog's) window out under a coloured status bar, with dark icons or hidden bars, and sizes a view to the status bar's height as the room the content leaves for it
package com.gyf.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity mActivity;
    private final Window mWindow;
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mDarkFont;
    private BarHide mBarHide;
    private View mStatusBarView;

    private ImmersionBar(Activity activity, Window window) {
        mActivity = activity;
        mWindow = window;
    }

    /**
     * Each call builds a new instance, so settings from an earlier with() for the same Activity do
     * not carry over, unlike ImmersionBar, which keeps one instance per Activity.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, activity.getWindow());
    }

    public static ImmersionBar with(Activity activity, Dialog dialog) {
        return new ImmersionBar(activity, dialog.getWindow());
    }

    // Nothing is kept per window between calls, so there is nothing to release
    public static void destroy(Activity activity, Dialog dialog) {
    }

    public ImmersionBar statusBarColor(int statusBarColorRes) {
        mStatusBarColor = mActivity.getColor(statusBarColorRes);
        return this;
    }

    // statusAlpha darkens the bar only where dark icons are unsupported (before Android 6), which this build does not run on
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mDarkFont = isDarkFont;
        return this;
    }

    public ImmersionBar statusBarView(View view) {
        mStatusBarView = view;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        mBarHide = barHide;
        return this;
    }

    public void init() {
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mDarkFont) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (mBarHide == BarHide.FLAG_HIDE_BAR) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        mWindow.getDecorView().setSystemUiVisibility(flags);
        mWindow.setStatusBarColor(mStatusBarColor);
        if (mStatusBarView != null) {
            int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            ViewGroup.LayoutParams lp = mStatusBarView.getLayoutParams();
            if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            lp.height = id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
            mStatusBarView.setLayoutParams(lp);
        }
    }
}
