// Stands in for Tencent Bugly's Beta (app upgrades): a check answers on the main looper with the version a run published (setLatestVersion) if its versionCode is above the installed one, else with none
package com.tencent.bugly.beta;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();
    public static int smallIconId;
    public static int defaultBannerId;
    public static boolean showInterruptedStrategy = true;
    public static boolean autoCheckUpgrade = true;
    public static UpgradeListener upgradeListener;
    /** The texts of the SDK's own upgrade screens and notifications, kept; the app handles upgrades through upgradeListener. */
    public static String strToastCheckUpgradeError, strToastCheckingUpgrade, strNotificationDownloading, strNotificationClickToView,
            strNotificationClickToInstall, strNotificationClickToRetry, strNotificationDownloadSucc, strNotificationDownloadError,
            strNotificationHaveNewVersion, strNetworkTipsMessage, strNetworkTipsTitle, strNetworkTipsConfirmBtn,
            strNetworkTipsCancelBtn, strUpgradeDialogVersionLabel, strUpgradeDialogFileSizeLabel, strUpgradeDialogUpdateTimeLabel,
            strUpgradeDialogFeatureLabel, strUpgradeDialogUpgradeBtn, strUpgradeDialogInstallBtn, strUpgradeDialogRetryBtn,
            strUpgradeDialogContinueBtn, strUpgradeDialogCancelBtn;
    public static String strToastYourAreTheLatestVersion = "你已经是最新版了";

    private static final long START_DELAY_MS = 3000;

    private static Context context;
    private static UpgradeInfo latestVersion;
    private static UpgradeInfo upgradeInfo;

    /** Called by Bugly.init; with autoCheckUpgrade the first check follows, START_DELAY_MS later as the SDK's. */
    public static void init(Context context, boolean isDebug) {
        Beta.context = context.getApplicationContext();
        if (autoCheckUpgrade) check(false);
    }

    /** What a run sets as the newest version published for the app (null: none). */
    public static void setLatestVersion(UpgradeInfo info) {
        latestVersion = info;
    }

    /** The newer version the last check found, or null. */
    public static UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Starts getting the version the last check found. A run has no package server, so the download stays
     * in progress, shown as the SDK shows it: a notification titled strNotificationDownloading.
     */
    @SuppressWarnings("deprecation")
    public static void startDownload() {
        if (context == null || upgradeInfo == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(smallIconId)
                .setContentTitle(strNotificationDownloading).setContentText(upgradeInfo.title).setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("bugly_upgrade", "upgrade", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("bugly_upgrade");
        }
        manager.notify(1, builder.build());
    }

    public static void checkUpgrade() {
        check(true);
    }

    /** A manual check with nothing newer says so in a toast. */
    private static void check(boolean manual) {
        if (context == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            upgradeInfo = latestVersion != null && latestVersion.versionCode > installedVersionCode() ? latestVersion : null;
            if (manual && upgradeInfo == null) Toast.makeText(context, strToastYourAreTheLatestVersion, Toast.LENGTH_SHORT).show();
            // With no upgradeListener nothing is shown, unlike Bugly, which then opens its own
            // upgrade dialog over an Activity listed in canShowUpgradeActs.
            if (upgradeListener != null) upgradeListener.onUpgrade(0, upgradeInfo, manual, false);
        }, manual ? 0 : START_DELAY_MS);
    }

    @SuppressWarnings("deprecation")
    private static int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
