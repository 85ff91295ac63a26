// Stands in for Tencent Bugly's UpgradeListener: hears each upgrade check's answer (strategy null: no newer version)
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence);
}
