package com.fenviren.dj.dalvivo_check_control.car

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog

/** The way to one car's pages from the app's start, and what the worker sees on them. */
abstract class CarPages : AppTest() {

    /**
     * Keyed weakly, so views of finished screens can be collected and drop out of the map instead
     * of being kept alive by it.
     */
    private val pressed = java.util.WeakHashMap<View, Long>()

    /** A tap, as a person gives it: the app's clickWithTrigger takes no second tap on a view within 600 ms. */
    fun press(view: View) {
        // The first tap on a view waits for nothing, because 0 + 650 − now is far below zero. A
        // tap 200 ms after the last one sleeps 450 ms, which leaves 50 ms beyond the app's 600 ms
        // window.
        val wait = (pressed[view] ?: 0L) + 650 - System.currentTimeMillis()
        if (wait > 0) Thread.sleep(wait)
        // The time is read after the sleep, so the next tap's wait counts from this tap.
        pressed[view] = System.currentTimeMillis()
        click(view)
    }

    /** The dialog of this kind the app shows now. */
    fun <T : Dialog> shown(cls: Class<T>): T {
        // The wait is what keeps the `last` below from throwing when no such dialog is showing
        // yet.
        waitFor("a ${cls.simpleName}") { ShadowDialog.getShownDialogs().any { cls.isInstance(it) && it.isShowing } }
        // With several of this kind showing, the most recently shown one is returned.
        return cls.cast(ShadowDialog.getShownDialogs().last { cls.isInstance(it) && it.isShowing })
    }

    fun tip(): TipPopupDialog = shown(TipPopupDialog::class.java)

    fun text(dialog: Dialog, id: Int): String = dialog.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Logged in, the worker searches the plate from the map home and picks the car; the map opens its page. */
    fun searchCar(plate: String) {
        val main = loginFromStart()
        settle()
        press(main.findViewById(R.id.tv_search))
        val search = next(SearchActivity::class.java)
        val field = search.findViewById<TextView>(R.id.et_search)
        type(field, plate)
        // The search runs on the keyboard's search action, sent directly, not on the typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val cars = search.findViewById<TagFlowLayout>(R.id.fl_car)
        waitFor("search results") { cars.childCount > 0 }
        // When the plate matches several cars, the first tag is the one taken.
        press(cars.getChildAt(0))
    }

    /** The page of a car nobody works on, reached through the search. */
    fun carDetail(plate: String): CarDetailActivity {
        searchCar(plate)
        val detail = next(CarDetailActivity::class.java)
        // The page counts as loaded only once the car's info block is visible.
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
        // Ends with, not equals: the title starts with the plate, as in "京AD78901· 取车中".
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

    /** A tap on the map's info window that shows [text]. */
    fun tapInfoWindow(activity: FragmentActivity, text: String) {
        // Exactly one view may show the text, and the call fails on none or several.
        var v: View = views(activity.findViewById(R.id.map_view), text).single()
        // Climbs to the nearest ancestor that takes clicks. The cast fails if none of them does.
        while (!v.hasOnClickListeners()) v = v.parent as View
        press(v)
    }

    /** The car as the server holds it now (the car page's bean). */
    fun serverCar(carId: String): JsonObject =
        Gson().fromJson(answer("car/getCarDestineResponse?carId=$carId").getJSONObject("result").toString(), JsonObject::class.java)

    /** Whose work and in which state the server holds the car: 0 none of mine, 1 taking it, 2 operating it. */
    fun workStatus(carId: String): Int = answer("car/getCarWorkStatus?carId=$carId").getInt("result")

    /** The server's car-control log of the car: "from action" lines, newest first. */
    fun controlLog(carId: String): List<String> = answer("car/queryCarControlLog?carId=$carId").getJSONObject("result").getJSONArray("list")
        .let { log -> (0 until log.length()).map { log.getJSONObject(it).run { getString("fromDesc") + " " + getString("actionDesc") } } }

    /** All views under [root] that show [text] (in part). */
    fun views(root: View, text: String): List<TextView> = when {
        // Matches part of the text, and buttons and edit fields count since they are TextViews.
        root is TextView && root.text.contains(text) -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** The worker took a reservation order at the app's dispatch list and reserved this car for it. */
    fun reserved(parkingOrderNo: String, orderNo: String, carId: String) {
        // The order is picked before the car is reserved for it, and each call must answer code
        // 200.
        assertEquals(200, answer("destineOrder/pick?parkingOrderNo=$parkingOrderNo").getInt("code"))
        assertEquals(200, answer("destineOrder/destine", "carId=$carId&orderNo=$orderNo").getInt("code"))
    }

    /** Logged in, with C007 reserved for a customer's order: its taking page. */
    fun reservedCarToTake(): TakingCarActivity {
        loginFromStart()
        reserved("PO2001", "OD3001", "C007")
        val taking = launch(TakingCarActivity::class.java, Intent().putExtra("carId", "C007"))
        passUntil("the car to take") { text(taking, R.id.tv_title) == "京AD78901· 取车中" }
        return taking
    }

    /** A colleague (李娜) grabs the car on her phone. */
    fun colleagueGrabs(carId: String) {
        // The colleague's calls carry the token passed here, never the logged-in worker's.
        answer("sendSmsCode?phoneNo=13800002345", token = "")
        val token = answer("login", "phoneNo=13800002345&verifyCode=135790", token = "").getJSONObject("result").getString("token")
        assertEquals(200, answer("work/grabcar?carId=$carId", token = token, cityCode = "110100").getInt("code"))
    }
}
