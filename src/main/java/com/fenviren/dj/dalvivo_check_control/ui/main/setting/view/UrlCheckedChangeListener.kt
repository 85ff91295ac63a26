/*
 * Handles a checked radio button in the settings screen by mapping its id to one of
 * SettingActivity's URL constants and saving it in PreferencesUtils.mServerUrl. It then resets the
 * session: it overwrites the token, opens login and finishes both the settings and main screens.
 * RetrofitHelper.destroyRetrofit is called last, after the new address is stored.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.setting.view

import android.content.Intent
import android.widget.RadioGroup

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity

internal class UrlCheckedChangeListener(private val activity: SettingActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val url: String
        // Any id not listed falls back to URL_PRE; for example, rb_url_poc gives URL_POC.
        when (checkedId) {
            R.id.rb_url_dev -> url = SettingActivity.URL_DEV
            R.id.rb_url_poc -> url = SettingActivity.URL_POC
            R.id.rb_url_test -> url = SettingActivity.URL_TEST
            R.id.rb_url_test_10 -> url = SettingActivity.URL_TEST_10
            else -> url = SettingActivity.URL_PRE
        }
        PreferencesUtils.mServerUrl = url
        activity.toast("切换地址成功，请杀死进程，才能生效")
        PreferencesUtils.setToken("")
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
        AppManager.instance.finishActivity(MainActivity::class.java)
        RetrofitHelper.destroyRetrofit()
    }
}
