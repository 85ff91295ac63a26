package com.fenviren.dj.dalvivo_check_control

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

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
        // The first test asks for port 0, which is any free port. Every later test asks for the
        // port the first one got, since the app's Retrofit client keeps the first base URL it is
        // given.
        server = ServerStandIn(port)
        port = server.port
        // This is set before any screen starts, so the app's first request already goes to this
        // server.
        PreferencesUtils.mServerUrl = server.baseUrl
        // The permissions are granted up front, so the app finds them held and shows no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Every test starts with the phone here; moveTo() moves it elsewhere.
        moveTo(39.9219, 116.4436)
    }

    /** The screens the app shows, bottom first, as Android keeps them in its task; the top one is resumed, the others stopped. */
    val screens = mutableListOf<ActivityController<out Activity>>()

    /** Every screen still standing is destroyed after the test, so none answers the app's bus (or its AppManager) in the next. */
    @After
    fun stopServer() {
        // Screens go top first. Only the top screen is resumed, so only it is paused and stopped;
        // the others are already stopped and are only destroyed. runCatching keeps one screen's
        // failure from leaving the rest standing.
        screens.asReversed().forEach { runCatching { if (it == screens.last()) it.pause().stop(); it.destroy() } }
        screens.clear()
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
        // The deadline uses the wall clock, because the app's requests run on real threads and the
        // looper's clock does not measure them.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            // The condition is checked before the deadline, so one that holds on the last pass
            // still passes.
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // This gives the network threads real time to answer before the looper runs again.
            Thread.sleep(20)
        }
    }

    /** The text of the app's latest toast (ToastUtils shows it in a view of its own). */
    fun toastText(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_tip)?.text?.toString()

    /** The fill of the state a view's background shows (its selector's shape): a chosen option's differs. */
    fun fill(view: View): Int? = (view.background.current as? GradientDrawable)?.color?.defaultColor

    /** Lets pending work on the main looper and the network settle: a while, and until the app has no request out. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        // This is the dispatcher of the app's own OkHttp client; its running and queued counts
        // tell whether a request is still out.
        val calls = (RetrofitHelper.getRetrofit().callFactory() as OkHttpClient).dispatcher()
        // Both must hold: settle(650) waits at least 650 ms with no request out, and longer while
        // one is.
        waitFor("the app's requests answered") { System.currentTimeMillis() >= end && calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        idle()
    }

    /** Runs the main looper, the screens that finished going first, as Android takes them at once ([gone]). */
    fun idle() {
        // This runs before and after the looper, because a screen may finish while the looper runs
        // and must go in the same call.
        gone()
        shadowOf(Looper.getMainLooper()).idle()
        gone()
    }

    /**
     * The screens that finished go as Android takes them, unless the app has asked for one of its own screens
     * first (that one opens over them, [next]). When the top one goes, the one under it comes back: restarted,
     * handed the top one's result, and resumed.
     */
    private fun gone() {
        // The app has already asked for its next screen: next() starts that one first, and the
        // finished screens go afterwards.
        if (shadowOf(app as Application).peekNextStartedActivity()?.component?.packageName == app.packageName) return
        while (true) {
            val done = screens.lastOrNull { it.get().isFinishing } ?: return
            // A finished screen under the top one is already stopped, so it is only destroyed and
            // no screen comes back.
            if (done != screens.last()) { screens.remove(done); done.destroy(); continue }
            done.pause()
            screens.remove(done)
            screens.lastOrNull()?.let { under ->
                under.restart()
                // A result set goes to the screen that asked for it; Robolectric knows no request for a plain start.
                val result = shadowOf(done.get())
                // The defaults (RESULT_CANCELED with no intent) mean no result was set, so none is
                // delivered.
                if (result.resultCode != Activity.RESULT_CANCELED || result.resultIntent != null) runCatching {
                    shadowOf(under.get()).receiveResult(done.get().intent, result.resultCode, result.resultIntent?.let { parcelled(it) })
                }.exceptionOrNull()?.takeUnless { it.message.orEmpty().startsWith("No intent matches") }?.let { throw it }
                under.resume()
                onTop(under.get())
            }
            done.stop().destroy()
            // This lets back() see that a screen has gone.
            wentBack = true
            // The screen that came back runs its posted work before the next finished screen is
            // taken.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** [intent] as the other activity gets it: through a parcel, a copy of its extras (not the sender's objects). */
    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            // The intent is read back from the start of the parcel it was just written to.
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** Tells the ActivityManager that [activity] tops the running task, as Android would (the app asks it). */
    fun onTop(activity: Activity) {
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = activity.componentName }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setTasks(listOf(task))
    }

    /**
     * Starts an activity as Android would for [intent]: the screen on top pauses, the new one is created, started
     * and resumed, and the one under it stops (or goes, if it has finished). A screen whose launch mode is
     * singleTask, where it stands already, takes the intent instead and comes back, and the screens over it go;
     * a singleTop one takes it where it is on top.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        // This sets the component that the launch-mode lookup below needs.
        intent.setClass(app, cls)
        val top = screens.lastOrNull()
        val mode = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode
        // && binds before ||, so a singleTask screen is reused wherever it stands, and a singleTop
        // one only when on top. A finishing screen is never reused.
        val same = screens.lastOrNull { it.get().javaClass == cls && !it.get().isFinishing }
            ?.takeIf { mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && it == top }
        // The top screen pauses before the new one is created, in the order Android uses.
        top?.pause()
        val shown = if (same == null) Robolectric.buildActivity(cls, intent).setup().also { screens += it }
        else same.apply { if (this != top) restart(); newIntent(intent); resume() }
        onTop(shown.get())
        wentBack = false
        // These are the screens over the shown one, top first; the list is empty when a new screen
        // was pushed. It is copied because removeAll changes the list it views.
        val over = screens.subList(screens.indexOf(shown) + 1, screens.size).asReversed().toList()
        // Only the former top was resumed, so only it is stopped here; the screens under it are
        // stopped already.
        over.forEach { if (it == top) it.stop(); it.destroy() }
        screens.removeAll(over)
        // The former top stays only while it is still under the new one. It then stops, or goes if
        // it has finished.
        if (top != null && top != shown && top in screens) {
            top.stop()
            if (top.get().isFinishing) { screens.remove(top); top.destroy() }
        }
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return shown.get() as T
    }

    /** The next activity the app asked to start (waiting for it), started as Android would start it ([launch]). */
    fun <T : Activity> next(cls: Class<T>, timeoutMs: Long = 10_000): T {
        var intent: Intent? = null
        waitFor("an activity to start", timeoutMs) {
            // Taking the intent removes it, so each started activity is launched only once.
            intent = shadowOf(app as Application).nextStartedActivity
            intent != null
        }
        assertTrue("expected ${cls.simpleName}, got ${intent!!.component}", intent!!.component?.className == cls.name)
        // The intent is parcelled, so the new screen gets copies of the extras rather than the
        // objects the app put in.
        return launch(cls, parcelled(intent!!))
    }

    /** Whether a screen has gone from the top since the last one was started or came back ([back]). */
    private var wentBack = false

    /** The top screens finish (waiting for them, unless they have gone); the one under them comes back, and is returned. */
    fun back(): Activity {
        // This waits until a screen has gone and the new top is not finishing itself, so a chain
        // of finishing screens goes whole.
        waitFor("${screens.last().get().javaClass.simpleName} to go") { wentBack && !screens.last().get().isFinishing }
        // The flag is cleared so the next back() waits for a new departure.
        wentBack = false
        return screens.last().get()
    }

    /** The system's back key on the screen on top; the screen under it comes back (if the top one finishes). */
    fun pressBack(): Activity {
        screens.last().get().onBackPressed()
        return back()
    }

    /** A tap on a view of the screen on top (or of a dialog or pop-up it shows). */
    fun click(view: View) {
        assertTrue("view ${view.id} is not clickable/shown", view.isShown)
        // The view's context is unwrapped to its activity, since a dialog's context may wrap it. A
        // context with no activity passes the check.
        val screen = generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity }
        assertTrue("${screen?.javaClass?.simpleName} is not the screen on top", screen == null || screens.isEmpty() || screen == screens.last().get())
        view.performClick()
        idle()
    }

    fun type(view: TextView, text: String) {
        // The text is set directly, without key events; the view's text watchers still run.
        view.text = text
        idle()
    }

    /** Lets the app's looper clock run on by [ms] (debounces, countdowns, timers); the click guard reads the wall clock: settle(). */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Like waitFor, while the app's clock runs on as the user waits (timers, BLE steps, debounces). */
    fun passUntil(what: String, done: () -> Boolean) = waitFor(what) {
        // Each round moves the looper clock 50 ms, and waitFor adds 20 ms of real time.
        pass(50)
        done()
    }

    /** A tap on a view tapped before: the app's clickWithTrigger drops taps within 600 ms (of the wall clock) of the last. */
    fun clickAgain(view: View) {
        // 650 ms of wall clock is more than the 600 ms within which a repeated tap is dropped.
        settle(650)
        click(view)
    }

    /**
     * A finger's tap on the map of [screen] just right of and above a place, where the code's marker icons are drawn
     * (the map home's map is in its MapFragment, a car page's is the screen's own).
     */
    fun tapMap(screen: FragmentActivity, lat: Double, lon: Double) {
        // On the main screen the map sits inside its map fragment, so it is found through that
        // fragment's child manager.
        val fragments = if (screen is MainActivity) screen.mMapFragment!!.childFragmentManager else screen.supportFragmentManager
        val map = fragments.findFragmentById(R.id.map_view) as TextureSupportMapFragment
        val at = map.map.projection.toScreenLocation(LatLng(lat, lon))
        // Down and up share one down time, so they make one tap rather than two gestures.
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The tap lands 4 px right of and 4 px above the place's point on the screen.
            val event = MotionEvent.obtain(time, time, action, at.x + 4f, at.y - 4f, 0)
            map.view!!.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    /** The list's rows in order, each scrolled into sight as a user would where it is not; rows that can't show are left out. */
    private fun RecyclerView.shownRows(): Sequence<View> = (0 until (adapter?.itemCount ?: 0)).asSequence().mapNotNull { position ->
        fun laidOut() = (0 until childCount).map { getChildAt(it) }.firstOrNull { getChildAdapterPosition(it) == position }
        // A row that is not laid out is scrolled to; if it is still not laid out, it yields null
        // and is dropped.
        laidOut() ?: run { scrollToPosition(position); idle(); laidOut() }
    }

    /** The list's row that shows [text] in one of its views, or null while none does. */
    fun RecyclerView.row(text: String): View? = shownRows().firstOrNull { it.shows(text) }

    /** The texts of the list's rows in their [id] view (where it shows), in order. */
    fun RecyclerView.rowTexts(id: Int): List<String> =
        shownRows().mapNotNull { it.findViewById<TextView>(id)?.takeIf { v -> v.isShown }?.text?.toString() }.toList()

    /**
     * A text view matches only while it is shown; a group matches when any child at any depth
     * does.
     */
    private fun View.shows(text: String): Boolean =
        if (this is TextView) isShown && this.text.toString() == text
        else this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

    /**
     * The server stand-in's answer to a request of the signed-in worker's, sent as the app sends it (its [token], its
     * [cityCode]), for what another phone of the worker's (or of a colleague's, by her token) does or reads. A [body]
     * (a form, or a JSON object) is posted.
     */
    fun answer(path: String, body: String? = null, token: String = PreferencesUtils.getToken(), cityCode: String = PreferencesUtils.cityCode): JSONObject {
        // cityCode joins an existing query with "&" or starts one with "?", so "a?b=1" becomes
        // "a?b=1&cityCode=…".
        val request = URL("${server.baseUrl}$path${if ('?' in path) '&' else '?'}cityCode=$cityCode").openConnection() as HttpURLConnection
        request.setRequestProperty("token", token)
        if (body != null) {
            request.requestMethod = "POST"
            request.doOutput = true
            // A body starting with "{" is sent as JSON; any other body is sent as a form.
            request.setRequestProperty("Content-Type", if (body.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
            request.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws here on an HTTP error status, and that fails the test.
        return JSONObject(request.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
    }

    /** From the launcher to the login screen the token check leads to. */
    fun loginScreen(): LoginActivity {
        launch(MainActivity::class.java)
        // Every request the main screen sent without a token asks for the login screen: one is shown, and it
        // takes the others' intents (singleTask).
        val login = next(LoginActivity::class.java)
        // This lets the main screen's remaining requests answer, so all their login intents have
        // been asked for.
        settle()
        while (shadowOf(app as Application).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name)
            // Each further login intent goes to the same singleTask login screen.
            assertSame(login, next(LoginActivity::class.java))
        return login
    }

    /** From the launcher, through the login screen, into the main screen. */
    fun loginFromStart(phone: String = PHONE, code: String = CODE): MainActivity {
        val login = loginScreen()
        // This is the main screen the launcher started, still at the bottom.
        val launcher = screens.first().get()
        type(login.findViewById(R.id.et_phone), phone)
        click(login.findViewById(R.id.tv_send_code))
        // The code must be sent before the login asks for it: the countdown starts when the server confirms.
        waitFor("the code sent") { !login.findViewById<View>(R.id.tv_send_code).isEnabled }
        type(login.findViewById(R.id.et_code), code)
        waitFor("the login button") { login.findViewById<View>(R.id.btn_login).isEnabled }
        click(login.findViewById(R.id.btn_login))
        // The main screen that stands beneath takes the login's intent (singleTask) and comes back.
        return next(MainActivity::class.java).also { assertSame(launcher, it) }
    }
}
