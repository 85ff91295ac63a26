/*
 * Drives the app from the manifest's launcher activity through the login screen into the main
 * screen, using the launch, next, settle and waitFor helpers of AppTest, and saves PNGs of the
 * login and main screens. The steps must run in this order: launch, take each login start, type
 * the phone, send the code, wait for the countdown, type the code, wait for the login button, then
 * log in. step prints each stage. shot settles pending requests first, so the saved image shows
 * answered data.
 */
package com.fenviren.dj.dalvivo_check_control

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README, "Start"): Robolectric, the app's host, starts the app as Android would, against the server
 * stand-in, and saves the screens it reaches as PNGs in target/screenshots. `mvn -B test -Dstart` runs it; the
 * default test run leaves it out (its name is not a test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    /**
     * Relative to the working directory; start() creates it before any shot writes into it.
     */
    private val dir = File("target/screenshots")

    private fun step(what: String) = println("start: $what")

    /**
     * Draws the laid-out decor view into a bitmap of its own size; a screen not laid out yet
     * (width or height 0) makes createBitmap throw.
     */
    private fun shot(activity: Activity, name: String) {
        settle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(dir, "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        step("saved ${file.path}: ${activity.javaClass.simpleName}, ${view.width}x${view.height}")
    }

    @Test
    fun start() {
        dir.mkdirs()
        step("server stand-in stubs/server/server.py listening at ${server.baseUrl}; the app's server URL setting " +
            "(PreferencesUtils.mServerUrl) points at it")
        step("the phone's GPS at 39.9219,116.4436 (Beijing, Chaoyang district)")
        step("Robolectric (SDK 35) created the manifest's application, ${app.javaClass.name}")
        // The !! fails the run at once if the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launcher.component!!.className) as Class<Activity>
        launch(cls, launcher)
        step("started the manifest's launcher activity, ${cls.name}")
        val login = next(LoginActivity::class.java)
        settle()
        // Each request sent without a token asks for the login screen again; next hands each such
        // intent to the one login screen, until no start is pending.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) next(LoginActivity::class.java)
        step("no stored token: TokenInterceptor sent the user to LoginActivity (one login screen, singleTask)")
        type(login.findViewById(R.id.et_phone), PHONE)
        click(login.findViewById(R.id.tv_send_code))
        // tv_send_code turns disabled only once the countdown runs, so typing the code before this
        // could log in with no code sent.
        waitFor("the code") { !login.findViewById<View>(R.id.tv_send_code).isEnabled }
        type(login.findViewById(R.id.et_code), CODE)
        waitFor("the login button") { login.findViewById<View>(R.id.btn_login).isEnabled }
        step("typed the phone number $PHONE, asked for a code, typed the code $CODE")
        shot(login, "1-login")
        click(login.findViewById(R.id.btn_login))
        val main = next(MainActivity::class.java)
        step("logged in: MainActivity shows the map home")
        // Waits at least 2 s, and until the app has no request out, so the map home is filled
        // before its shot.
        settle(2000)
        shot(main, "2-main")
    }
}
