package com.fenviren.dj.dalvivo_check_control.car

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** The way to one car's pages from the app's start, and what the worker sees on them. */
abstract class CarTest : AppTest() {

    private val pressed = java.util.WeakHashMap<View, Long>()

    /** A tap, as a person gives it: the app's clickWithTrigger takes no second tap on a view within 600 ms. */
    fun press(view: View) {
        val wait = (pressed[view] ?: 0L) + 650 - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        pressed[view] = System.currentTimeMillis()
        click(view)
    }

    /** The dialog of this kind the app shows now. */
    fun <T : Dialog> shown(cls: Class<T>): T {
        waitFor("a ${cls.simpleName}") { ShadowDialog.getShownDialogs().any { cls.isInstance(it) && it.isShowing } }
        return cls.cast(ShadowDialog.getShownDialogs().last { cls.isInstance(it) && it.isShowing })
    }

    fun tip(): TipPopupDialog = shown(TipPopupDialog::class.java)

    fun text(dialog: Dialog, id: Int): String = dialog.findViewById<TextView>(id).text.toString()

    fun text(activity: android.app.Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Like waitFor, while time goes on for the app's delayed work (timers, BLE steps, debounces). */
    fun passUntil(what: String, done: () -> Boolean) = waitFor(what) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        done()
    }

    /** Lets the app's delayed work run for [ms] of its time. */
    fun pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        settle(200)
    }

    /** Logged in, the worker searches the plate from the map home and picks the car; the map opens its page. */
    fun searchCar(plate: String) {
        val main = loginFromStart()
        settle()
        press(main.findViewById(R.id.tv_search))
        val search = next(SearchActivity::class.java)
        val field = search.findViewById<TextView>(R.id.et_search)
        type(field, plate)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val cars = search.findViewById<TagFlowLayout>(R.id.fl_car)
        waitFor("search results") { cars.childCount > 0 }
        press(cars.getChildAt(0))
    }

    /** The page of a car nobody works on, reached through the search. */
    fun carDetail(plate: String): CarDetailActivity {
        searchCar(plate)
        val detail = next(CarDetailActivity::class.java)
        waitFor("the car's condition") { detail.findViewById<View>(R.id.ll_car_info).visibility == View.VISIBLE }
        return detail
    }

    /** Grabs the car from its page (past the tip the page shows first), and the car page opens taking it. */
    fun grab(plate: String): TakingCarActivity {
        val detail = carDetail(plate)
        settle()
        press(detail.findViewById(R.id.btn_grab_order))
        press(tip().findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        passUntil("the car to take") { text(taking, R.id.tv_title).endsWith(taking.getString(R.string.taking_car)) }
        // The page offers the time-slot bonus dispatch of the car's outlet: not now.
        if (ShadowDialog.getShownDialogs().any { it is TipPopupDialog && it.isShowing }) press(tip().findViewById(R.id.btn_cancel))
        return taking
    }

    /** Grabs the car and starts work on it (confirming the points tip). */
    fun operate(plate: String): TakingCarActivity = startWork(grab(plate))

    /** Starts work on the car being taken (confirming the points tip). */
    fun startWork(taking: TakingCarActivity): TakingCarActivity {
        press(taking.findViewById(R.id.btn_take_car_big))
        press(tip().findViewById(R.id.btn_sure))
        passUntil("work to start") { text(taking, R.id.tv_title).endsWith(taking.getString(R.string.operating_car)) }
        assertEquals("运维成功", toastText())
        return taking
    }

    /** A finger's tap on the map of this screen, at a place (a marker's icon starts there and spans right). */
    fun tapMap(activity: FragmentActivity, lat: Double, lon: Double) {
        val map = activity.supportFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment
        val at = map.map.projection.toScreenLocation(LatLng(lat, lon))
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at.x + 4f, at.y.toFloat(), 0)
            map.view!!.dispatchTouchEvent(event)
            event.recycle()
        }
        settle()
    }

    /** A tap on the map's info window that shows [text]. */
    fun tapInfoWindow(activity: FragmentActivity, text: String) {
        var v: View = views(activity.findViewById(R.id.map_view), text).single()
        while (!v.hasOnClickListeners()) v = v.parent as View
        press(v)
    }

    /** The car as the server holds it now (the car page's bean). */
    fun serverCar(carId: String): JsonObject = api("car/getCarDestineResponse", "carId" to carId).getAsJsonObject("result")

    /** Whose work and in which state the server holds the car: 0 none of mine, 1 taking it, 2 operating it. */
    fun workStatus(carId: String): Int = api("car/getCarWorkStatus", "carId" to carId).get("result").asInt

    /** The server's car-control log of the car: "from action" lines, newest first. */
    fun controlLog(carId: String): List<String> = api("car/queryCarControlLog", "carId" to carId)
        .getAsJsonObject("result").getAsJsonArray("list").map { it.asJsonObject.let { x -> x["fromDesc"].asString + " " + x["actionDesc"].asString } }

    /** All views under [root] that show [text] (in part). */
    fun views(root: View, text: String): List<TextView> = when {
        root is TextView && root.text.contains(text) -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** The shown row of a list that shows [text] (after the list's next layout pass). */
    fun row(root: View, text: String): View {
        lateinit var found: View
        waitFor("a row with $text") {
            var v: View? = views(root, text).firstOrNull { it.isShown }
            while (v != null && v.parent !is RecyclerView) v = v.parent as? View
            if (v != null) found = v
            v != null
        }
        return found
    }

    /** Asks the server stand-in directly, as another phone of the fleet would (the app's own token by default). */
    fun api(path: String, vararg params: Pair<String, String>, token: String? = PreferencesUtils.getToken(), post: Boolean = false): JsonObject {
        val query = (params.toList() + ("cityCode" to "110100"))
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val conn = URL(server.baseUrl + path + "?" + query).openConnection() as HttpURLConnection
        if (token != null) conn.setRequestProperty("token", token)
        if (post) {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.outputStream.close()
        }
        return conn.inputStream.use { Gson().fromJson(it.reader(Charsets.UTF_8), JsonObject::class.java) }
    }

    /** The worker took a reservation order at the app's dispatch list and reserved this car for it. */
    fun reserved(parkingOrderNo: String, orderNo: String, carId: String) {
        assertEquals(200, api("destineOrder/pick", "parkingOrderNo" to parkingOrderNo).get("code").asInt)
        assertEquals(200, api("destineOrder/destine", "carId" to carId, "orderNo" to orderNo, post = true).get("code").asInt)
    }

    /** A colleague (李娜) grabs the car on her phone. */
    fun colleagueGrabs(carId: String) {
        api("sendSmsCode", "phoneNo" to "13800002345", token = null)
        val token = api("login", "phoneNo" to "13800002345", "verifyCode" to "135790", token = null, post = true)
            .getAsJsonObject("result").get("token").asString
        assertEquals(200, api("work/grabcar", "carId" to carId, token = token).get("code").asInt)
    }
}
