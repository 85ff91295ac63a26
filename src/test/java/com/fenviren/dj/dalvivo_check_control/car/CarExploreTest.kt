package com.fenviren.dj.dalvivo_check_control.car

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarLimitLineActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class CarExploreTest : CarTest() {
    fun dump(v: View, d: Int = 0) {
        if (!v.isShown) return
        val id = try { if (v.id > 0) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "?" }
        val t = if (v is TextView) " '" + v.text + "'" else ""
        if (id.isNotEmpty() || t.isNotEmpty()) println("  ".repeat(d) + v.javaClass.simpleName + " " + id + t)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1)
    }
    fun dlg(): Dialog? = ShadowDialog.getLatestDialog()
    fun starts() { while (true) { val i = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break; println("START " + i + " " + i.extras?.keySet()?.map { it + "=" + i.extras?.get(it) }) } }

    fun d() { ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("--- " + it.javaClass.simpleName); dump(it.window!!.decorView) } }
    @Test
    fun exploreCall() {
        colleagueGrabs("C003")
        val detail = carDetail("京AF34567")
        settle(500)
        println("=== DETAIL"); dump(detail.window.decorView)
        press(detail.findViewById(R.id.iv_call))
        d()
        press(shown(com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog::class.java).findViewById(R.id.btn_call_user))
        starts()
    }
    @Test
    fun explorePicker() {
        val detail = carDetail("京AD11223")
        settle(500)
        press(detail.findViewById(R.id.btn_grab_order))
        d()
        val t = tip()
        press(row(t.window!!.decorView, "工体北路停车场"))
        pass(300)
        d()
        press(t.findViewById(R.id.btn_sure))
        pass(1000)
        println("TOAST " + toastText())
        val taking = open(com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity::class.java)
        pass(2000)
        d()
        if (ShadowDialog.getShownDialogs().any { it.isShowing && it is com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog }) press(tip().findViewById(R.id.btn_cancel))
        press(taking.findViewById(R.id.btn_take_car_big))
        d()
        press(tip().findViewById(R.id.btn_sure))
        pass(2000)
        println("TOAST " + toastText())
        println("=== OPERATING"); dump(taking.window.decorView); d()
    }
    @Test
    fun exploreChange() {
        val taking = operate("京AD90123")
        pass(1000)
        println("=== OPERATING"); dump(taking.window.decorView); d()
    }
}
