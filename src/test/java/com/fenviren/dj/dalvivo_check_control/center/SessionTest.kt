/*
 * Tests the session around the login screen and the settings. Logging in sends an SMS code, counts
 * down and opens the main screen, whose drawer then shows the worker's centre. Replacing the
 * server on the same port expires the saved token and brings the login screen back with the
 * message store cleared. Other tests cover wrong numbers and codes, the two agreement pages,
 * logout, and upgrades driven by the version set through Beta.setLatestVersion, which the @After
 * hook resets.
 */
package com.fenviren.dj.dalvivo_check_control.center

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ServerStandIn
import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.login.view.ProtocolActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.setting.view.SettingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.UpgradeActivity
import com.igexin.sdk.PushManager
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Log in, the agreements, log out, upgrades, feedback. */
class SessionTest : AppTest() {

    /**
     * Clears the published version after each test, so a version set by one upgrade test does not
     * reach the next.
     */
    @After
    fun noPublishedVersion() = Beta.setLatestVersion(null)

    @Test
    fun logInWithPhoneAndSmsCode() {
        val login = loginScreen()
        val sendCode = login.findViewById<TextView>(R.id.tv_send_code)
        type(login.findViewById(R.id.et_phone), PHONE)
        // Read before the click so the colour change of the disabled countdown can be compared.
        val ready = sendCode.currentTextColor
        click(sendCode)
        waitFor("the code sent") { toastText() == "验证码发送成功" }
        // After a sent code, the button shows a 60-second countdown and stays disabled.
        assertEquals("60s后重新获取", sendCode.text.toString())
        assertFalse(sendCode.isEnabled)
        assertNotEquals(ready, sendCode.currentTextColor)
        type(login.findViewById(R.id.et_code), CODE)
        click(login.findViewById(R.id.btn_login))
        waitFor("the login") { toastText() == "登录成功" }
        val main = next(MainActivity::class.java)
        assertTrue(login.isFinishing)
        // The token and city it saved carry the main screen's requests: the worker's own centre comes back.
        waitFor("the worker's centre") { main.findViewById<TextView>(R.id.tv_user_name).text.toString() == "张伟" }
        assertEquals("北京市", main.findViewById<TextView>(R.id.tv_work_city).text.toString())
    }

    @Test
    fun anExpiredTokenBringsTheLoginScreenBack() {
        val main = loginFromStart()
        settle()
        // One message is stored first, so the later clearing of the store has something to show.
        PushManager.getInstance().deliverMessage(JSONObject().put("title", "新整备单").put("text", "工单").put("startTime", 1L)
            .put("params", JSONObject().put("content", "工单").put("pushType", 1)).toString())
        waitFor("the message stored") { AppDatabase.getInstance().msgDao().getMsgsCount() == 1 }
        // The server restarts and forgets its sessions: the saved token has expired.
        server.close()
        // The new server shares the old port but not its sessions, so the token saved at login no
        // longer works.
        server = ServerStandIn(server.port)
        // Drops the activities started so far, so the next one seen is the login screen that opens
        // after the token fails.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // Opening the drawer is the step after which the login screen must appear.
        openDrawer(main)
        val login = next(LoginActivity::class.java)
        // The login screen clears the message store.
        waitFor("the messages cleared") { AppDatabase.getInstance().msgDao().getMsgsCount() == 0 }
        type(login.findViewById(R.id.et_phone), PHONE)
        click(login.findViewById(R.id.tv_send_code))
        waitFor("the code sent") { toastText() == "验证码发送成功" }
        type(login.findViewById(R.id.et_code), CODE)
        click(login.findViewById(R.id.btn_login))
        // Logged in again, the new token carries the requests.
        val again = next(MainActivity::class.java)
        openDrawer(again)
        waitFor("the worker's centre") { again.findViewById<TextView>(R.id.tv_user_name).text.toString() == "张伟" }
    }

    @Test
    fun loginMistakesShowTheirMessages() {
        val login = loginScreen()
        val phone = login.findViewById<TextView>(R.id.et_phone)
        val sendCode = login.findViewById<TextView>(R.id.tv_send_code)
        val error = login.findViewById<TextView>(R.id.tv_error_tips)
        // An 11-digit number starting with 12 is refused on the phone: the toast is read at once,
        // with no wait for a server.
        type(phone, "12345678901")
        click(sendCode)
        assertEquals("请输入正确的手机号", toastText())
        settle(600)
        type(phone, "13900000000")
        click(sendCode)
        // The server rejects an unregistered number; its message shows both in the error text and
        // as a toast.
        waitFor("the server's answer") { error.text.toString() == "该手机号未注册" }
        assertEquals("该手机号未注册", toastText())
        settle(600)
        type(phone, PHONE)
        click(sendCode)
        waitFor("the code sent") { toastText() == "验证码发送成功" }
        // A successful send clears the earlier error.
        assertEquals("", error.text.toString())
        val code = login.findViewById<TextView>(R.id.et_code)
        // Five digits keep the login button disabled; six change its fill, which is read before
        // and after.
        type(code, "24681")
        val button = login.findViewById<TextView>(R.id.btn_login)
        assertFalse(button.isEnabled)
        val off = fill(button)
        type(code, "135790")
        assertNotEquals(off, fill(button))
        click(button)
        waitFor("the server's answer") { error.text.toString() == "验证码错误或已失效" }
        // A wrong code starts no activity, so the user stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun readTheLoginAgreements() {
        val login = loginScreen()
        click(login.findViewById(R.id.tv_protocol_first))
        val user = next(ProtocolActivity::class.java)
        assertEquals("用户协议", user.findViewById<TextView>(R.id.tv_title).text.toString())
        // Each agreement opens ProtocolActivity with its own title and page, checked by the end of
        // the last loaded URL.
        assertTrue(shadowOf(user.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/user_protocol.html"))
        click(user.findViewById(R.id.iv_web_back))
        assertTrue(user.isFinishing)
        click(login.findViewById(R.id.tv_protocol_second))
        val privacy = next(ProtocolActivity::class.java)
        assertEquals("隐私政策", privacy.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(shadowOf(privacy.findViewById<WebView>(R.id.web_view)).lastLoadedUrl.endsWith("/privacy_policy.html"))
    }

    @Test
    fun logOutFromTheSettings() {
        val main = loginFromStart()
        openDrawer(main)
        click(main.findViewById(R.id.tv_setting))
        val setting = next(SettingActivity::class.java)
        click(setting.findViewById(R.id.btn_logout))
        next(LoginActivity::class.java)
        assertTrue(setting.isFinishing)
        // The token is gone: the app's next start asks for a login again.
        launch(MainActivity::class.java)
        next(LoginActivity::class.java)
    }

    /**
     * Builds a published version that varies only by versionCode; 20 * 1024 * 1024 bytes is what
     * the screen shows as 20.0M.
     */
    private fun version(code: Int) = UpgradeInfo().apply {
        title = "车务2.6.0"; versionName = "2.6.0"; versionCode = code; newFeature = "新增收藏筛选"
        fileSize = 20 * 1024 * 1024; publishTime = System.currentTimeMillis()
    }

    @Test
    fun aNewerVersionOpensTheUpgradeScreenAtStart() {
        // 1300 is above the installed code, which the settings test sets as 1299, so an upgrade is
        // offered.
        Beta.setLatestVersion(version(1300))
        loginScreen()
        // The SDK checks a few seconds after the app started: the upgrade screen opens over the login screen.
        pass(3000)
        val upgrade = next(UpgradeActivity::class.java)
        assertEquals("车务2.6.0", upgrade.findViewById<TextView>(R.id.tv_upgrade_title).text.toString())
        assertTrue(upgrade.findViewById<TextView>(R.id.tv_upgrade_info).text.startsWith("版本：2.6.0\n包大小：20.0M"))
        assertEquals("更新说明：\n新增收藏筛选", upgrade.findViewById<TextView>(R.id.tv_upgrade_feature).text.toString())
        // Starting the upgrade closes the screen and posts exactly one notification; single()
        // fails on none or several.
        click(upgrade.findViewById(R.id.btn_upgrade))
        assertTrue(upgrade.isFinishing)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals("正在下载", shadowOf(notifications.single()).contentTitle.toString())
    }

    @Test
    fun checkForAnUpgradeFromTheSettings() {
        Beta.setLatestVersion(version(1299))
        val main = loginFromStart()
        openDrawer(main)
        click(main.findViewById(R.id.tv_setting))
        val setting = next(SettingActivity::class.java)
        val current = setting.findViewById<TextView>(R.id.tv_current_version)
        assertEquals("当前版本2.5.2", current.text.toString())
        // The published version is the installed one: nothing to upgrade to.
        click(current)
        assertEquals("你已经是最新版了", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // Only after a newer code is published does the same tap open the upgrade screen.
        Beta.setLatestVersion(version(1300))
        clickAgain(current)
        click(next(UpgradeActivity::class.java).findViewById(R.id.btn_cancel))
        // Cancelling starts no download, so no notification is posted.
        assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
    }
}
