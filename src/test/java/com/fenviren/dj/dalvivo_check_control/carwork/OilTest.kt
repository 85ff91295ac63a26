package com.fenviren.dj.dalvivo_check_control.carwork

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilPayActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilRecordsActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilStationDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.view.OilStationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 2: refuelling the car from its work list. */
class OilTest : CarWorkTest() {

    @Test
    fun photographsTheStationAndPays() {
        val detail = stationDetail()
        val prices = rows(detail.findViewById(R.id.recycler_view_oil_no), 2)
        assertEquals("92#", prices[0].findViewById<TextView>(R.id.tv_oil_no).text.toString())
        click(prices[0])
        click(rows(detail.findViewById(R.id.recycler_view_gun_no), 4)[1])
        moveTo(39.9300, 116.4560) // at the station, as the next fix (every 2 s) reports
        idleFor(2100)
        click(detail.findViewById(R.id.btn_pay))
        val pay = go(OilPayActivity::class.java)
        assertEquals("油号92#   2号枪", pay.findViewById<TextView>(R.id.tv_oil_info).text.toString())
        click(pay.findViewById(R.id.rb_200))
        assertEquals("约25.35L", pay.findViewById<TextView>(R.id.tv_oil_liter).text.toString())
        click(pay.findViewById(R.id.btn_sure))
        confirm()
        // Paid: the pay, detail and station screens close, and the station list opens the records.
        waitFor("paid") { pay.isFinishing }
        val records = go(OilRecordsActivity::class.java)
        val record = rows(records.findViewById(R.id.recycler_view), 1)[0]
        assertEquals("中石化三里屯加油站", record.findViewById<TextView>(R.id.tv_gas_name).text.toString())
        assertEquals("¥188.09", record.findViewById<TextView>(R.id.tv_oil_amount).text.toString())
    }

    /** The gun must be chosen, and away from the station the app does not pay but tells which station to go to. */
    @Test
    fun paysOnlyWithAGunAtTheStation() {
        val detail = stationDetail()
        val pay = detail.findViewById<View>(R.id.btn_pay)
        click(pay)
        waitToast("请选择枪号")
        click(rows(detail.findViewById(R.id.recycler_view_oil_no), 2)[0])
        click(rows(detail.findViewById(R.id.recycler_view_gun_no), 4)[0])
        clickAgain(pay)
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip.isShowing)
        assertEquals("中石化三里屯加油站", tip.findViewById<TextView>(R.id.tv_oil_station_name).text.toString())
        settle(500)
        assertNull(shadowOf(app as Application).nextStartedActivity)
    }

    /** From the car page to the detail of the nearest station with 92#, photographed. */
    private fun stationDetail(): OilStationDetailActivity {
        val page = operatingCarPage("AF34567")
        click(workButton(page, page.getString(R.string.start_oil)))
        val stations = go(OilStationsActivity::class.java)
        val first = rows(stations.findViewById<RecyclerView>(R.id.recycler_view), 2)[0]
        assertEquals("中石化三里屯加油站", first.findViewById<TextView>(R.id.tv_gas_name).text.toString())
        assertEquals("1.39km", first.findViewById<TextView>(R.id.tv_distance).text.toString())
        click(first)
        confirm(R.id.btn_take_photo)
        takePhotos()
        return go(OilStationDetailActivity::class.java)
    }
}
