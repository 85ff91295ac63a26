package com.fenviren.dj.dalvivo_check_control.ui.main.view

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseActivity
import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_upgrade.*

/**
 * Describe:升级弹窗 (Bugly 自定义升级页, AppApplication 的 upgradeListener 打开)
 */
class UpgradeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_upgrade

    override fun initView() {
        initStatusBar(android.R.color.white)
        btn_upgrade.text = Beta.strUpgradeDialogUpgradeBtn
        btn_cancel.text = Beta.strUpgradeDialogCancelBtn
    }

    override fun initData() {
        // The listener only opens this page for a non-null UpgradeInfo; Beta keeps that info.
        val info = Beta.getUpgradeInfo()
        if (info == null) {
            finish()
            return
        }
        tv_upgrade_title.text = info.title
        tv_upgrade_info.text = "${Beta.strUpgradeDialogVersionLabel}：${info.versionName}\n" +
                "${Beta.strUpgradeDialogFileSizeLabel}：${String.format("%.1fM", info.fileSize / 1024f / 1024f)}\n" +
                "${Beta.strUpgradeDialogUpdateTimeLabel}：${TimeUtils.getYMDTime(info.publishTime)}"
        tv_upgrade_feature.text = "${Beta.strUpgradeDialogFeatureLabel}：\n${info.newFeature}"
    }

    override fun initListener() {
        //立即更新
        btn_upgrade.clickWithTrigger {
            Beta.startDownload()
            finish()
        }
        //稍后升级
        btn_cancel.clickWithTrigger {
            finish()
        }
    }
}
