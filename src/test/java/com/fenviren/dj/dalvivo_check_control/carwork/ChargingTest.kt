/*
 * Tests charging an EV from the car page. Each test reaches the car page with work started through
 * operatingCarPage, opens the station list, picks a brand in its dialog and lands in the scanner,
 * whose camera is fed a QR code by showQrCode. A read code opens the pile page with its number and
 * brand filled in, while manual input opens it empty. Screens stack as Android keeps them, so
 * back() returns the same page object below, which the tests check by identity.
 */
package com.fenviren.dj.dalvivo_check_control.carwork

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.capture.view.CaptureImplActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view.ChargingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view.ChargingStationActivity
import android.app.Application
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.view.SelectBrandActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Charging an EV from the car page. */
class ChargingTest : CarWorkPages() {

    @Test
    fun scansThePileAndCharges() {
        val page = operatingCarPage("AD23456")
        val charging = page.findViewById<View>(R.id.fl_charging)
        waitFor("the charging button") { charging.isShown }
        click(charging)
        val stations = go(ChargingStationActivity::class.java)
        val list = stations.findViewById<RecyclerView>(R.id.recycler_view)
        // The station list loads asynchronously, so the wait for its three rows comes before the
        // scan button is tapped.
        waitFor("the stations") { list.childCount == 3 }
        click(stations.findViewById(R.id.btn_scan_code_charging))
        // The picture is set before the brand is chosen, so the code is already in view when the
        // scanner opens.
        showQrCode("https://qrcode.starcharge.com/#/ST0101")
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rb_xingxing))
        // The scanner needs no taps: reading the code starts the pile page, which go then waits
        // for.
        go(CaptureImplActivity::class.java)
        val pile = go(ChargingActivity::class.java)
        // The number field holds the tail of the scanned link after "#/".
        assertEquals("ST0101", pile.findViewById<EditText>(R.id.et_charge_code).text.toString())
        assertEquals("星星充电", pile.findViewById<TextView>(R.id.tv_charge_brand).text.toString())
        click(pile.findViewById(R.id.tv_transfer))
        waitToast("降地锁成功")
        click(pile.findViewById(R.id.btn_charging))
        waitToast("启动充电成功")
        // Starting the charge finishes the pile page, so back() has to return the car page itself.
        assertTrue(pile.isFinishing)
        val back = back()
        assertTrue(back === page)
        val status = page.findViewById<TextView>(R.id.tv_operating_car_charging_status)
        waitFor("the charging status") { status.text.toString() == "启动中" }
        // Tapping charging again while it runs offers to stop it.
        clickAgain(charging)
        confirm()
        waitToast("停止充电成功")
    }

    /** The scanner of a pile without a brand chosen: nothing from a picture without a code, 识别失败 for a code
     *  that is no pile's, and the brand and pile of an interconnection (hlht://) code. */
    @Test
    fun scannerReadsOnlyPileCodes() {
        val scanner = scanner(R.id.rb_telaidian)
        // No picture has been set yet, so after a second of app time no activity may have started.
        settle(1000)
        assertNull(shadowOf(app as Application).peekNextStartedActivity())
        showQrCode("京AD23456")
        waitToast("识别失败")
        // A code that is no pile's leaves the scanner open for another try.
        assertFalse(scanner.isFinishing)
        // With an interconnection code, the pile number is the part before the first dot:
        // "ST0301.MA02" gives ST0301.
        showQrCode("hlht://ST0301.MA02/")
        val pile = go(ChargingActivity::class.java)
        assertEquals("ST0301", pile.findViewById<EditText>(R.id.et_charge_code).text.toString())
        assertEquals("特来电", pile.findViewById<TextView>(R.id.tv_charge_brand).text.toString())
    }

    /** Typing the pile in by hand: the brand must be chosen and the pile's number must be one. */
    @Test
    fun manualInputNeedsBrandAndValidPile() {
        val scanner = scanner(R.id.rb_telaidian)
        click(viewWithText(scanner.window.decorView, "扫不出来？点此手动输入"))
        val pile = go(ChargingActivity::class.java)
        val brand = pile.findViewById<TextView>(R.id.tv_charge_brand)
        // Manual input carries no brand, so the page shows 未知 until one is picked.
        assertEquals("未知", brand.text.toString())
        type(pile.findViewById(R.id.et_charge_code), "ST1")
        click(pile.findViewById(R.id.tv_transfer))
        waitToast("请选择充电品牌")
        click(pile.findViewById(R.id.ll_charge_brand_tips))
        val brands = go(SelectBrandActivity::class.java)
        val list = brands.findViewById<RecyclerView>(R.id.recycler_view_brand)
        waitFor("the brands") { list.childCount == 2 }
        click(list.getChildAt(1))
        // Picking a brand finishes the brand list and returns to this same pile page.
        assertTrue(back() === pile)
        assertEquals("特来电", brand.text.toString())
        val start = pile.findViewById<View>(R.id.btn_charging)
        assertTrue(start.isEnabled)
        click(start)
        // "ST1" only fails at start. The earlier tv_transfer tap complained about the brand
        // instead.
        waitToast("请输入合法的充电桩编号")
        type(pile.findViewById(R.id.et_charge_code), "ST0101")
        clickAgain(start)
        // ST0101 is a real pile number, but the first test scanned it under 星星充电, not 特来电.
        waitToast("充电枪不属于该运营商")
        type(pile.findViewById(R.id.et_charge_code), "ST0302")
        clickAgain(start)
        waitToast("启动充电成功")
    }

    /** From the car page to the scanner, through the station list and its brand choice ([brand]). */
    private fun scanner(brand: Int): CaptureImplActivity {
        val page = operatingCarPage("AD23456")
        val charging = page.findViewById<View>(R.id.fl_charging)
        waitFor("the charging button") { charging.isShown }
        click(charging)
        val stations = go(ChargingStationActivity::class.java)
        click(stations.findViewById(R.id.btn_scan_code_charging))
        // [brand] is a radio button id in the brand dialog the scan button shows, such as
        // R.id.rb_telaidian.
        click(ShadowDialog.getLatestDialog().findViewById(brand))
        return go(CaptureImplActivity::class.java)
    }
}
