/*
 * Tests the car page's report screen, opened by a helper that taps an operating car's report icon,
 * with another helper switching tabs. The tabs hold a material-loss list, an embedded damage web
 * page bridged to the app, and fee forms for oil and parking. The material, oil and parking tests
 * each see a refusal before a valid submit, and the oil test reopens the screen to find the fee
 * closed.
 */
package com.fenviren.dj.dalvivo_check_control.carwork

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.RadioGroup
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The car page's report screen (material loss, damage in the H5 page, parking and oil fees). */
class ReportTest : CarWorkPages() {

    private fun report(plate: String): ReportActivity {
        val page = operatingCarPage(plate)
        click(page.findViewById(R.id.iv_report))
        return go(ReportActivity::class.java)
    }

    private fun tab(report: ReportActivity, index: Int) =
        click(report.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.customView!!.parent as View)

    @Test
    fun reportsLostMaterial() {
        val report = report("AD23456")
        val materials = report.findViewById<RecyclerView>(R.id.recycler_view_material)
        // Five materials must load before the list is read; the test relies on the third row being
        // the one it chooses.
        waitFor("the materials") { materials.rowTexts(R.id.tv_material).size == 5 }
        val button = report.findViewById<View>(R.id.btn_material_report)
        // Nothing chosen: nothing is sent.
        click(button)
        settle(500)
        assertFalse(report.isFinishing)
        assertEquals("灭火器", materials.rowTexts(R.id.tv_material)[2])
        click(materials.row("灭火器")!!.findViewById(R.id.tv_material))
        clickAgain(button)
        waitToast(report.getString(R.string.toast_materials_report_success))
        assertTrue(report.isFinishing)
    }

    @Test
    fun damagePageGetsTheTokenAndSendsAnInvalidOneToLogin() {
        val report = report("AD23456")
        tab(report, 1)
        val web = report.findViewById<WebView>(R.id.web_view)
        // The page loads asynchronously, so the test waits for any loaded URL before comparing it;
        // the URL carries the car's id.
        waitFor("the damage page") { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://app4.carreport.example/dist/#/car_damage_home?carId=C002", shadowOf(web).lastLoadedUrl)
        // What the page's script calls through the bridge.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        // The bridge's call method is invoked by reflection, as the page's script would, with a
        // method name and a JSON argument.
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        val token = call.invoke(bridge, "getToken", "{\"data\":null}") as String
        // The reply must be code 0 with a non-empty quoted token; the token text doubles as the
        // failure message.
        assertTrue(token, Regex("\\{\"code\":0,\"data\":\"[^\"]+\"\\}").matches(token))
        call.invoke(bridge, "tokenInvalid", "{\"data\":null}")
        // After tokenInvalid the token is empty: the data field is cut out from between its
        // quotes.
        assertEquals("", call.invoke(bridge, "getToken", "{\"data\":null}").toString().substringAfter("\"data\":\"").substringBefore("\""))
        // The invalid token also opens the login screen and closes this report screen.
        go(LoginActivity::class.java)
        assertTrue(report.isFinishing)
    }

    /** A work reports its oil fee once: back on the report screen, the oil fee can no longer be sent. */
    @Test
    fun reportsTheOilFeeOncePerWork() {
        val report = report("AD23456")
        tab(report, 2)
        // tv_current and then tv_oil_charge are tapped to reach the oil fee's fields.
        click(report.findViewById(R.id.tv_current))
        click(report.findViewById(R.id.tv_oil_charge))
        type(report.findViewById(R.id.et_oil_money), "200")
        type(report.findViewById(R.id.et_oil_mass), "28.5")
        click(report.findViewById<RadioGroup>(R.id.rg_oil_number).getChildAt(0))
        click(report.findViewById<RadioGroup>(R.id.rg_oil_operator).getChildAt(0))
        val button = report.findViewById<View>(R.id.btn_oil_report)
        // Every field but the voucher is filled, so the refusal here is the missing-photo one.
        click(button)
        waitToast("请上传凭证")
        click(report.findViewById(R.id.iv_oil_photo_first))
        assertTrue(takePhotos() === report)
        settle(1000)
        clickAgain(button)
        waitToast("上报成功")
        val page = back()
        settle(1000) // the car page loads the car again when it comes back
        click(page.findViewById(R.id.iv_report))
        val again = go(ReportActivity::class.java)
        tab(again, 2)
        click(again.findViewById(R.id.tv_current))
        click(again.findViewById(R.id.tv_oil_charge))
        waitFor("the oil fee closed") { !again.findViewById<View>(R.id.btn_oil_report).isEnabled }
    }

    @Test
    fun reportsParkingFeeWithItsThreePhotos() {
        val report = report("AD23456")
        tab(report, 2)
        val button = report.findViewById<View>(R.id.btn_parking_report)
        waitFor("the parking form") { button.isShown }
        // Each refusal names the next missing item: amount, then the three vouchers, after the
        // charge type is chosen.
        click(button)
        waitToast("请输入金额")
        type(report.findViewById(R.id.et_parking_money), "35")
        val types = report.findViewById<RadioGroup>(R.id.rg_parking_charge_type)
        click(types.getChildAt(0))
        clickAgain(button)
        waitToast("请上传3张凭证")
        // The payment photo first: the camera goes on to the next empty slot (the invoice); then the plate.
        click(report.findViewById(R.id.tv_pay_photo))
        assertTrue(takePhotos() === report)
        settle(500)
        clickAgain(report.findViewById(R.id.tv_plate_photo))
        assertTrue(takePhotos() === report)
        // All three photo views shown proves that two camera visits filled three slots.
        waitFor("three photos") {
            listOf(R.id.iv_parking_photo_first, R.id.iv_parking_photo_second, R.id.iv_parking_photo_third)
                .all { report.findViewById<View>(it).isShown }
        }
        settle(500)
        clickAgain(button)
        waitToast("上报成功")
        assertTrue(report.isFinishing)
    }
}
