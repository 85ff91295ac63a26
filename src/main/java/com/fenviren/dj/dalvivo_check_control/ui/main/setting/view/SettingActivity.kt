/*
 * Settings screen on the MVVM base activity. The initView, initData and initListener overrides set
 * the white status bar, the title and version label, and hide the transfer text and the
 * server-switch group. They also wire the back, version and logout controls. Page start and end
 * events are reported in onResume and onPause under the same page name. The companion constants
 * are the server base addresses that UrlCheckedChangeListener chooses from.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.setting.view

import android.content.Intent
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.setting.viewmodel.SettingViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity

import com.tencent.bugly.beta.Beta

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseMVVMActivity<SettingViewModel>() {
    private val mFromLogin: String by extraDelegate("login", "")

    override fun providerVMClass(): Class<SettingViewModel> = SettingViewModel::class.java

    override fun onResume() {
        super.onResume()
        // Uses the same page name as onPause so each start event has a matching end event for this
        // screen.
        setBDPageStart("设置")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("设置")
    }

    override fun initView() {
        super.initView()
        initStatusBar(android.R.color.white)
        initUrl()
    }

    override fun initData() {
        super.initData()
        tv_title.setText(R.string.setting)
        tv_transfer.visibility = View.GONE
        tv_current_version.text = "当前版本2.5.2"
    }

    override fun initListener() {
        super.initListener()
        iv_back.clickWithTrigger {
            finish()
        }
        tv_current_version.clickWithTrigger {
            //检查更新
            Beta.checkUpgrade()
        }

        // Logout order: overwrite the saved token, open LoginActivity, finish this screen, then
        // pass MainActivity to AppManager.finishActivity.
        btn_logout.clickWithTrigger {
            PreferencesUtils.setToken("")
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            AppManager.instance.finishActivity(MainActivity::class.java)
        }
    }

    /**
     * 初始化地址
     */
    private fun initUrl() {
        // The address radio group stays hidden, so the address switch is not shown on this screen.
        rg_url.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun loadData() {
    }

    companion object {

        /**
         * Base addresses indexed by UrlCheckedChangeListener; URL_PRE is the one it uses for any
         * unmatched button id.
         */
        const val URL_DEV = "http://api-dev.example"

        const val URL_TEST = "http://api-test.example"

        const val URL_PRE = "http://api-pre.example/"

        const val URL_POC = "http://api-poc.example/"

        const val URL_TEST_10 = "http://api-test10.example/"
    }
}
