package com.fenviren.dj.dalvivo_check_control.center

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.setting.view.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What the main screen does by itself: the notification prompt and the position report. */
class StartTest : AppTest() {

    private val prompt = "您已关闭车务系统消息通知提示，若不开启您将接收不了工单消息提示，请前往开启！"

    /**
     * Shown dialogs pile up over the whole test, login's included, so the prompt is picked out by
     * its exact text.
     */
    private fun prompts() = ShadowDialog.getShownDialogs().filter { it.findViewById<TextView>(R.id.tv_tips_content)?.text?.toString() == prompt }

    @Test
    fun turnedOffNotificationsArePromptedFor() {
        // Set before the main screen starts, since the prompt only appears once it has started.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        loginFromStart()
        // The newest matching dialog is the one this start raised.
        val dialog = prompts().last()
        assertEquals("不用了", dialog.findViewById<Button>(R.id.btn_cancel).text.toString())
        click(dialog.findViewById<Button>(R.id.btn_sure))
        // generateSequence stops at the first null, so last() is the latest activity started, past
        // any that login opened; it throws if none was started.
        val settings = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    /**
     * [latitude, longitude] of the last report; null until one is made, so waitFor keeps polling.
     */
    private fun at() = worker().optJSONArray("at")?.let { listOf(it.getDouble(0), it.getDouble(1)) }

    /** The position client reads the phone's GPS every two seconds. */
    private fun fix() {
        // One read of the phone's position; settle lets the report it may trigger go out.
        pass(2000)
        settle()
    }

    @Test
    fun thePositionIsReportedOnceThePhoneMovedOver100m() {
        val main = loginFromStart()
        // Notifications are on: no prompt.
        assertTrue(prompts().isEmpty())
        waitFor("the position at the start") { at() == listOf(39.9219, 116.4436) }
        // 60 m north of the last report: not reported.
        moveTo(39.92244, 116.4436)
        fix()
        assertEquals(listOf(39.9219, 116.4436), at())
        // With the settings open over the main screen, 250 m east of it is reported all the same.
        openDrawer(main)
        click(main.findViewById(R.id.tv_setting))
        next(SettingActivity::class.java)
        // 0.0029° of longitude × 111 km × cos 39.92° ≈ 247 m, over the threshold.
        moveTo(39.9219, 116.4465)
        fix()
        waitFor("the new position") { at() == listOf(39.9219, 116.4465) }
    }
}
