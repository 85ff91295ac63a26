/*
 * Tests refuelling. A shared helper walks from a car's work list to the station list, photographs
 * the nearest station and opens its detail, and both tests continue from that detail page. One
 * test picks grade and gun, moves the reported position to the station, pays and checks the single
 * record. The other checks the pay button's refusals without a gun and away from the station.
 */
package com.fenviren.dj.dalvivo_check_control.carwork

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilPayActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilRecordsActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilStationDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilStationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Refuelling the car from its work list. */
class OilTest : CarWorkPages() {

    @Test
    fun photographsTheStationAndPays() {
        val detail = stationDetail()
        val prices = detail.findViewById<RecyclerView>(R.id.recycler_view_oil_no)
        assertEquals("92#", prices.rowTexts(R.id.tv_oil_no)[0])
        click(prices.row("92#")!!)
        val guns = detail.findViewById<RecyclerView>(R.id.recycler_view_gun_no)
        click(guns.row("2号")!!)
        // The chosen grade and gun are drawn apart from the others.
        assertNotEquals(fill(prices.row("92#")!!), fill(prices.row("95#")!!))
        assertNotEquals(fill(guns.row("2号")!!), fill(guns.row("1号")!!))
        moveTo(39.9300, 116.4560) // at the station, as the next fix (every 2 s) reports
        // 2100 ms is just over one 2 s fix interval, so a fix at the station has been delivered
        // before the pay tap.
        pass(2100)
        click(detail.findViewById(R.id.btn_pay))
        val pay = go(OilPayActivity::class.java)
        assertEquals("油号92#   2号枪", pay.findViewById<TextView>(R.id.tv_oil_info).text.toString())
        click(pay.findViewById(R.id.rb_200))
        assertEquals("约25.35L", pay.findViewById<TextView>(R.id.tv_oil_liter).text.toString())
        // The record checked at the end reads ¥147.37, neither this typed 156.7 nor the 200
        // preset, so the test pins the amount the payment produces rather than the one entered.
        type(pay.findViewById(R.id.et_amount), "156.7")
        click(pay.findViewById(R.id.btn_sure))
        // The payment goes through only after its confirmation dialog is accepted.
        confirm()
        // Paid: the pay, detail and station screens close, and the station list opens the records.
        waitFor("paid") { pay.isFinishing }
        val records = go(OilRecordsActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for exactly one row means a duplicated record from one payment would time out.
        waitFor("the record") { records.rowTexts(R.id.tv_gas_name).size == 1 }
        assertEquals(listOf("中石化三里屯加油站"), records.rowTexts(R.id.tv_gas_name))
        assertEquals(listOf("¥147.37"), records.rowTexts(R.id.tv_oil_amount))
    }

    /** The gun must be chosen, and away from the station the app does not pay but tells which station to go to. */
    @Test
    fun paysOnlyWithAGunAtTheStation() {
        val detail = stationDetail()
        val pay = detail.findViewById<View>(R.id.btn_pay)
        click(pay)
        waitToast("请选择枪号")
        click(detail.findViewById<RecyclerView>(R.id.recycler_view_oil_no).row("92#")!!)
        click(detail.findViewById<RecyclerView>(R.id.recycler_view_gun_no).row("1号")!!)
        clickAgain(pay)
        // No moveTo ran in this test, so the pay tap happens away from the station and yields the
        // tip dialog instead of a payment.
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals("中石化三里屯加油站", tip.findViewById<TextView>(R.id.tv_oil_station_name).text.toString())
        settle(500)
        // No activity was queued to start by the refused tap, so the pay screen never opened.
        assertNull(shadowOf(app as Application).nextStartedActivity)
    }

    /** From the car page to the detail of the nearest station with 92#, photographed. */
    private fun stationDetail(): OilStationDetailActivity {
        val page = operatingCarPage("AF34567")
        click(workButton(page, page.getString(R.string.start_oil)))
        val stations = go(OilStationsActivity::class.java)
        val list = stations.findViewById<RecyclerView>(R.id.recycler_view)
        // Exactly two stations must load before the first can be checked as the nearest, at 1.39
        // km.
        waitFor("the stations") { list.rowTexts(R.id.tv_gas_name).size == 2 }
        assertEquals("中石化三里屯加油站", list.rowTexts(R.id.tv_gas_name)[0])
        val grades = stations.findViewById<ViewGroup>(R.id.ll_oil_no)
        // Exactly one grade chip must be selected (single() throws otherwise), and it must be
        // drawn differently from an unselected one.
        val (chosen, others) = (0 until grades.childCount).map { grades.getChildAt(it) }.partition { it.isSelected }
        assertNotEquals(fill(others[0]), fill(chosen.single()))
        val first = list.row("中石化三里屯加油站")!!
        assertEquals("1.39km", first.findViewById<TextView>(R.id.tv_distance).text.toString())
        click(first)
        // Opening a station first asks for a photo; the detail screen is looked for only after the
        // take-photo prompt is confirmed and the photos are taken.
        confirm(R.id.btn_take_photo)
        takePhotos()
        val detail = go(OilStationDetailActivity::class.java)
        // Two price rows must be laid out so the tests can pick 92# and compare it with 95#.
        waitFor("the oil prices") { detail.findViewById<RecyclerView>(R.id.recycler_view_oil_no).rowTexts(R.id.tv_oil_no).size == 2 }
        return detail
    }
}
