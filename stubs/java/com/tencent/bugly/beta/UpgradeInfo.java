// Stands in for Tencent Bugly's UpgradeInfo: a published version of the app
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String title;
    public String newFeature;
    public String versionName;
    public int versionCode;
    public String apkUrl;
    /** Bytes. */
    public long fileSize;
    /** Milliseconds since the epoch. */
    public long publishTime;
}
