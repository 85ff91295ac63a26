package com.fenviren.dj.dalvivo_check_control.carwork

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view.CheckCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.view.SendCheckCarMsgActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.InsuranceActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Inspecting a car (a message, then three photos) and the one-click insurance report. */
class InspectionTest : CarWorkPages() {

    @Test
    fun sendsTheMessageThenThePhotos() {
        val page = operatingCarPage("AF56789")
        click(workButton(page, page.getString(R.string.check)))
        val check = go(CheckCarActivity::class.java)
        // A short pause lets the check screen settle before its finish button is tapped.
        settle(500)
        click(check.findViewById(R.id.btn_finish_check))
        val send = go(SendCheckCarMsgActivity::class.java)
        val button = send.findViewById<View>(R.id.btn_send_msg)
        // An empty message is not sent.
        click(button)
        settle(500)
        // Still open after the empty tap: the send screen waits for a message instead of closing.
        assertFalse(send.isFinishing)
        type(send.findViewById(R.id.et_msg), "四门完好，内饰整洁")
        clickAgain(button)
        waitToast("提交成功")
        assertTrue(back() === check)
        // Back from the message, the check lists it again (while the camera it opens is not yet shown)...
        val messages = check.findViewById<RecyclerView>(R.id.recycler_view_check_car)
        waitFor("the message listed") {
            (0 until messages.childCount).any {
                // endsWith, because the row's text can carry more before the message itself.
                messages.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.endsWith("四门完好，内饰整洁")
            }
        }
        // ...then takes its three photos and uploads them.
        assertTrue(takePhotos() === check)
        waitToast("巡检成功")
        assertTrue(check.isFinishing)
        // Its photos done, the inspection is: the car page's work list says so.
        assertTrue(back() === page)
        val work = page.findViewById<RecyclerView>(R.id.recycler_view_work_status)
        waitFor("the inspection done") {
            (0 until work.childCount).map { work.getChildAt(it) }.any {
                // Both the row's title and its status must match the app's own strings, so a
                // different finished row does not pass.
                it.findViewById<TextView>(R.id.tv_take_photo).text.toString() == page.getString(R.string.check) &&
                    it.findViewById<TextView>(R.id.tv_work_type_status).text.toString() == page.getString(R.string.work_status_finished)
            }
        }
    }

    @Test
    fun reportsInsuranceOncePerWork() {
        val page = operatingCarPage("AD23456")
        click(page.findViewById(R.id.iv_insurance))
        val insurance = go(InsuranceActivity::class.java)
        click(insurance.findViewById(R.id.btn_report))
        waitToast("上报成功")
        assertTrue(insurance.isFinishing)
        assertTrue(back() === page)
        // A fresh InsuranceActivity opens for the second report. The server refuses it as already
        // reported, and that screen closes too.
        clickAgain(page.findViewById(R.id.iv_insurance))
        val again = go(InsuranceActivity::class.java)
        settle(500)
        click(again.findViewById(R.id.btn_report))
        waitToast("已上报，请勿重复上报")
        assertTrue(again.isFinishing)
    }
}
