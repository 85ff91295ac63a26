package com.fenviren.dj.dalvivo_check_control

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the job tests: the app runs as Android would start it (AppApplication from the manifest, then the
 * launcher), against the server stand-in, with the worker standing near the seeded parkings.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** One port for the whole run: the app's Retrofit client keeps the first base URL it is given. */
        private var port = 0
        const val PHONE = "13800001234"
        const val CODE = "246810"
    }

    lateinit var server: ServerStandIn
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ServerStandIn(port)
        port = server.port
        PreferencesUtils.mServerUrl = server.baseUrl
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        moveTo(39.9219, 116.4436)
    }

    /** Every activity a test started: destroyed after it, so none answers the app's bus (or its AppManager) in the next. */
    val started = mutableListOf<ActivityController<out Activity>>()

    @After
    fun stopServer() {
        started.asReversed().filter { !it.get().isDestroyed }.forEach {
            runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() }
        }
        server.close()
    }

    /** Puts the phone at a place in Beijing's Chaoyang district (the seeded city), as its GPS would report it. */
    fun moveTo(lat: Double, lon: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(location)
    }

    /** Runs the main looper until [done] holds: the app's requests run on real threads and answer on it. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Lets pending work on the main looper and the network settle for a while. */
    /** The text of the app's latest toast (ToastUtils shows it in a view of its own). */
    fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_tip)?.text?.toString()

    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts an activity as Android would for [intent], through create, start and resume; it is then the task's top. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, cls) }))
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().also { started.add(it) }.get()
    }

    /** The next activity the app asked to start (waiting for it), started as Android would start it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(cls: Class<T>, timeoutMs: Long = 10_000): T {
        var intent: Intent? = null
        waitFor("an activity to start", timeoutMs) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertTrue("expected ${cls.simpleName}, got ${intent!!.component}", intent!!.component?.className == cls.name)
        return launch(cls, intent!!)
    }

    fun click(view: View) {
        assertTrue("view ${view.id} is not clickable/shown", view.isShown)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(view: TextView, text: String) {
        view.text = text
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** From the launcher, through the login screen the token check leads to, into the main screen. */
    fun loginFromStart(phone: String = PHONE, code: String = CODE): MainActivity {
        val launcher = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        started.add(launcher)
        // Every request the main screen sent without a token asks for the login screen: one is shown.
        val login = next(com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity::class.java)
        // Under the login screen the launcher's instance stops, as Android stops it (its bus observers go quiet).
        launcher.pause().stop()
        settle()
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        type(login.findViewById(R.id.et_phone), phone)
        click(login.findViewById(R.id.tv_send_code))
        // The code must be sent before the login asks for it: the countdown starts when the server confirms.
        waitFor("the code sent") { !login.findViewById<View>(R.id.tv_send_code).isEnabled }
        type(login.findViewById(R.id.et_code), code)
        waitFor("the login button") { login.findViewById<View>(R.id.btn_login).isEnabled }
        click(login.findViewById(R.id.btn_login))
        return next(MainActivity::class.java)
    }
}
