package com.fenviren.dj.dalvivo_check_control.dispatch

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.json.JSONTokener
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The text of the app's latest toast (ToastUtils shows it in its own view). */
val toast: String?
    get() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_tip)?.text?.toString()

/** Lets [ms] of the phone's time pass: delayed work, animations and layout passes run, requests answer. */
fun AppTest.run(ms: Long) {
    val end = SystemClock.uptimeMillis() + ms
    while (SystemClock.uptimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Like waitFor, while the phone's time runs on. */
fun AppTest.waitRunning(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The server stand-in's answer (its "result") to the signed-in worker's request, as JSON. */
fun AppTest.standIn(path: String, form: String? = null): Any? {
    val sep = if ('?' in path) '&' else '?'
    val c = URL("${server.baseUrl}$path${sep}cityCode=${PreferencesUtils.cityCode}").openConnection() as HttpURLConnection
    c.setRequestProperty("token", PreferencesUtils.getToken())
    if (form != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
    }
    val answer = org.json.JSONObject(c.inputStream.reader().readText())
    return answer.opt("result")?.let { if (it == org.json.JSONObject.NULL) null else it }
}

/** The shown row of a list that shows [text]. */
fun RecyclerView.row(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.shows(text) }

fun RecyclerView.rowTexts(id: Int): List<String> =
    (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.takeIf { v -> v.isShown }?.text?.toString() }

private fun View.shows(text: String): Boolean =
    if (this is TextView) isShown && this.text.toString() == text
    else this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }

/** A finger tap on the map home just right of and above a point, where the code's marker icons are drawn. */
fun AppTest.tapMap(main: MainActivity, lat: Double, lon: Double) {
    val map = main.mMapFragment!!.childFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment
    val p = map.map.projection.toScreenLocation(LatLng(lat, lon))
    val t = SystemClock.uptimeMillis()
    for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val e = MotionEvent.obtain(t, t, action, p.x + 4f, p.y - 4f, 0)
        map.view!!.dispatchTouchEvent(e)
        e.recycle()
    }
    settle(50)
}

/** A tap on a view tapped before: the code's clickWithTrigger drops taps within 600 ms (of the wall clock) of the last. */
fun AppTest.tapAgain(view: View) {
    Thread.sleep(600)
    click(view)
}
