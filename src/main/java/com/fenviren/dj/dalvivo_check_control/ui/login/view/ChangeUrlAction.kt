/*
 * Opens SettingActivity from the login screen for a clicked TextView, tagging the intent with the
 * extra "login".
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.view

import android.content.Intent
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.ui.main.setting.view.SettingActivity

internal class ChangeUrlAction(private val activity: LoginActivity) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        activity.startActivity(Intent(activity, SettingActivity::class.java).putExtra("login", "login"))
    }
}
