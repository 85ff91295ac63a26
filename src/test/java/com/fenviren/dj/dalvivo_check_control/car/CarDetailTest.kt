/*
 * Opens a car's detail page by its plate and checks what it shows. One test then grabs the car
 * into the taking page, one opens its restriction rule, and one calls the colleague who holds it.
 * Each reads the page only after a late field is filled, then presses through to the next screen
 * or dialog. Server state is checked afterwards through workStatus.
 */
package com.fenviren.dj.dalvivo_check_control.car

import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.amap.api.maps.drawnAt
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarLimitLineActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A car's condition and grabbing it, its traffic-restriction rule, calling its worker. */
class CarDetailTest : CarPages() {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun carConditionThenGrab() {
        val detail = carDetail("京AD12345")
        // The assertions below read fields once this field shows its value, so the page's answers
        // have arrived before them.
        waitFor("the car's other information") { text(detail, R.id.tv_car_month_clean_count) == "本月已清洁次数：2次" }
        assertEquals("京AD12345 待抢单", text(detail, R.id.tv_title))
        assertEquals(listOf("比亚迪秦EV", "76%", "在线", "待租", "续航260km·停车30小时·电瓶12.6V", "三里屯太古里停车场", "明日限行"),
            listOf(R.id.tv_car_type, R.id.tv_car_elec_energy_status, R.id.tv_car_device_status, R.id.tv_car_sub_status,
                R.id.tv_car_info, R.id.tv_parking_name, R.id.tv_limit_tips).map { text(detail, it) })
        assertEquals(listOf("总里程：18230.0km", "运营年限：3年", "一个月内最大续航：300.0km"),
            listOf(R.id.tv_car_total_mileage, R.id.tv_car_operating_years, R.id.tv_car_max_recharge).map { text(detail, it) })
        // With the area open the car stays on the map, 抢单 stands whole on the screen and the area scrolls to its last line.
        val map = detail.findViewById<View>(R.id.map_view)
        // drawnAt gives the marker's point in the map view's coordinates, so it must fall inside
        // the map's own 0,0-based bounds.
        assertTrue(RectF(0f, 0f, map.width.toFloat(), map.height.toFloat()).contains(detail.mAMap.drawnAt(detail.mCarMarker!!)))
        val grab = detail.findViewById<View>(R.id.btn_grab_order)
        // The button's bottom edge must lie inside the window: at xhdpi, 640dp is 1280 px, so a
        // top at 1180 with a height of 96 gives 1276, which passes.
        assertTrue(IntArray(2).also { grab.getLocationOnScreen(it) }[1] + grab.height <= detail.window.decorView.height)
        // An immediate scroll to the last line; a visible rect as tall as the view proves it is
        // not clipped.
        val last = detail.findViewById<View>(R.id.tv_car_max_recharge).also { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true) }
        assertEquals(last.height, Rect().also { last.getGlobalVisibleRect(it) }.height())
        // single() fails if no row view, or more than one, holds the matched text.
        assertEquals("清洁/3.0工分", views(detail.findViewById(R.id.recycler_view_work), "工分").single().text.toString())

        press(detail.findViewById(R.id.btn_grab_order))
        assertEquals("完成全部工单可得3.0分", text(tip(), R.id.tv_tips_content))
        press(tip().findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        // The toast is read right after the taking page starts, before passUntil runs the clock
        // on.
        assertEquals("该车辆明日限行", toastText())
        // The title holds the plate with the taking state once the car's data has arrived;
        // passUntil moves the looper clock 50 ms per round.
        passUntil("the car page") { text(taking, R.id.tv_title) == "京AD12345· 取车中" }
        assertTrue(detail.isFinishing)
        // The server now records the grabbed car with work status 1.
        assertEquals(1, workStatus("C001"))
    }

    @Test
    fun trafficRestrictionRule() {
        val detail = carDetail("京AD11223")
        assertEquals("今明限行", text(detail, R.id.tv_limit_tips))
        press(detail.findViewById(R.id.tv_limit_tips))
        val rule = next(CarLimitLineActivity::class.java)
        // The city field fills when the rule answers, so the fields below are read only after it.
        waitFor("the rule") { text(rule, R.id.tv_limit_line_city) == "北京市" }
        assertEquals(listOf("限行说明", "今明限行", "工作日 7:00-20:00", "京AD11223 · 北汽EU5", "五环路以内道路（不含五环路）",
            "按机动车号牌尾号限行，京AD11223尾号为3"),
            listOf(R.id.tv_title, R.id.tv_limit_line, R.id.tv_limit_line_time, R.id.tv_car_info, R.id.tv_limit_line_area_desc,
                R.id.tv_limit_line_rule_desc).map { text(rule, it) })
        press(rule.findViewById(R.id.btn_done))
        assertTrue(rule.isFinishing)
    }

    /** A colleague has taken the car: its page calls her and offers no grab. */
    @Test
    fun callTheColleagueOnTheCar() {
        // The colleague's grab comes before the page opens, so the page loads with her holding the
        // car.
        colleagueGrabs("C003")
        val detail = carDetail("京AF34567")
        press(detail.findViewById(R.id.iv_call))
        val call = shown(CallTipsDialog::class.java)
        assertEquals("呼叫运维 李娜", text(call, R.id.tv_call_tips))
        press(call.findViewById(R.id.btn_call_user))
        // The dial intent is taken straight from the application, not launched, so the detail page
        // stays on top.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800002345", dial.dataString)
        assertEquals("京AF34567", text(detail, R.id.tv_title))
        // The whole bottom button bar is gone, so the page offers no grab.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.cl_bottom_btn).visibility)
    }
}
