/*
 * Walks a worker through the rescue task RS5001 for 京AF89012, from the map's rescue marker to its
 * end, and checks both the screens and the server's stored task after each step. Each test starts
 * at rescuePage, which sets the phone's position, logs in and taps the map until the marker's
 * panel shows its rescue button. Afterwards rescue() reads the task back from the test server, so
 * a test can assert what the app actually sent. Pages are fetched with next after the tap that
 * starts them, and confirmations are read from ShadowDialog's latest dialog, so the tap that shows
 * a dialog must come right before confirm.
 */
package com.fenviren.dj.dalvivo_check_control.rescue

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.center.openDrawer
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.view.RescueInfoActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.info.view.SendRescueMsgActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.transfer.view.TransferActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingNearParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.view.WorkRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Running a rescue, its messages, handing it over, returning the car (a phone of common size). */
@Config(qualifiers = "w360dp-h800dp")
class RescueTest : AppTest() {

    /**
     * Fetches the stored task by its number from the test server and returns its result object;
     * tests call it after an action to see what the app sent or did not send.
     */
    private fun rescue() = answer("rescue/getRescue?taskNo=RS5001").getJSONObject("result")

    /**
     * Reads a text view of the rescue page as a String, so assertEquals compares text and not
     * CharSequence objects.
     */
    private fun RescuingCarActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The worker by the broken-down car: the map home's rescue marker, its panel's 去救援, the rescue page. */
    private fun rescuePage(): RescuingCarActivity {
        // The position is set before login, so the app already has it when the map home opens.
        moveTo(39.9160, 116.4680)
        val main = loginFromStart()
        waitFor("the rescue marker's panel") {
            // The tap is repeated inside the wait, because the marker may not be on the map yet at
            // the first try; ?. and == true treat a panel without btn_rescue as not shown.
            tapMap(main, 39.9150, 116.4690)
            main.findViewById<View>(R.id.btn_rescue)?.isShown == true
        }
        click(main.findViewById(R.id.btn_rescue))
        val page = next(RescuingCarActivity::class.java)
        // The page is returned only once the server's details have filled in the plate.
        waitFor("the rescue's details") { page.text(R.id.tv_plate_num) == "京AF89012" }
        return page
    }

    /** Shoots until the camera page hands its photos back (or [shots] are taken). */
    private fun shoot(camera: CameraActivity, shots: Int) = repeat(shots) {
        val shutter = camera.findViewById<View>(R.id.iv_camera_take_photo)
        clickAgain(shutter)
        // Each round waits until the camera page is finishing or the shutter is enabled again for
        // the next shot; with 3 shots, the camera is expected to finish after the third.
        passUntil("photo ${it + 1}") { camera.isFinishing || shutter.isEnabled }
    }

    /**
     * Reads the latest dialog, so it must be called right after the tap that shows the
     * confirmation, and it taps that dialog's btn_sure.
     */
    private fun confirm(tips: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(tips, dialog.findViewById<TextView>(R.id.tv_tips_content).text.toString())
        click(dialog.findViewById(R.id.btn_sure))
    }

    @Test
    fun runARescueWithArrivalPhotosToItsEnd() {
        val page = rescuePage()
        assertEquals("京AF89012 救援中", page.text(R.id.tv_title))
        assertEquals("在线·车辆无法启动", page.text(R.id.tv_car_info))
        // Four figures from the task joined by ·: fuel, range, parked hours and battery voltage.
        assertEquals("19升·续航210km·停车0小时·电瓶10.8V", page.text(R.id.tv_parking_time))
        assertEquals("救援/8.0工分", page.text(R.id.tv_rescue_point_info))

        click(page.findViewById(R.id.iv_call))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_user))
        // The call button leads to a dial intent, not a call; it is caught as the next activity
        // the application started.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900005678", dial.data.toString())

        // The first tap (labelled 到场拍照 until the rescue starts) opens the camera; three photos and
        // a back start the rescue.
        click(page.findViewById(R.id.btn_rescue))
        val camera = next(CameraActivity::class.java)
        shoot(camera, 3)
        back()
        waitFor("the rescue to start") { page.text(R.id.btn_rescue) == "救援完成" }
        assertEquals("成功开始救援", toastText())
        // Once the rescue is started on arrival, the remote start is no longer shown.
        assertFalse(page.findViewById<View>(R.id.tv_rescue_car_remotely).isShown)
        rescue().let {
            // The server moved the task from 02 to 20 and stored it as an arrival with all 3
            // photos.
            assertEquals("20", it.getString("taskStatus"))
            assertEquals("arrived", it.getString("rescueType"))
            assertTrue(it.getBoolean("arrived"))
            assertEquals(3, it.getJSONArray("photos").length())
        }

        // The second tap on the same button asks to end the rescue; ending it closes the page and
        // the server marks it 已结束.
        clickAgain(page.findViewById(R.id.btn_rescue))
        confirm("确定结束救援？")
        waitFor("the rescue page to close") { page.isFinishing }
        assertEquals("成功结束救援", toastText())
        assertEquals("已结束", rescue().getString("taskStatusDes"))
    }

    @Test
    fun closingTheCameraBeforeThreePhotosStartsNothing() {
        val page = rescuePage()
        click(page.findViewById(R.id.btn_rescue))
        val camera = next(CameraActivity::class.java)
        shoot(camera, 1)
        click(camera.findViewById(R.id.iv_camera_close))
        back()
        // Settling lets any pending request finish, so the unchanged label and the status 02 show
        // that nothing was sent.
        settle()
        assertEquals("请拍完三张照片", toastText())
        assertEquals("到场拍照", page.text(R.id.btn_rescue))
        assertEquals("02", rescue().getString("taskStatus"))
    }

    @Test
    fun aRemoteRescueFromAfarAndOneEndedElsewhere() {
        val page = rescuePage()
        // The phone moves away and 3 seconds pass, so the page has the new position before the
        // remote start is tapped.
        moveTo(39.9219, 116.4436)
        pass(3000)
        click(page.findViewById(R.id.tv_rescue_car_remotely))
        waitFor("the rescue to start") { page.text(R.id.btn_rescue) == "救援完成" }
        rescue().let {
            assertEquals("remote", it.getString("rescueType"))
            assertFalse(it.getBoolean("arrived"))
            // A remote start marks the task as not arrived and sends no photos.
            assertEquals(0, it.getJSONArray("photos").length())
        }
        // The worker's other phone ends it; this page's end then meets the server's 1060 and closes.
        answer("rescue/finish", "taskNo=RS5001")
        clickAgain(page.findViewById(R.id.btn_rescue))
        confirm("确定结束救援？")
        waitFor("the rescue page to close") { page.isFinishing }
        // The end meets a task the server has already ended, so the toast differs from the 成功结束救援
        // of a normal end.
        assertEquals("救援任务已结束", toastText())
    }

    @Test
    fun readTheRescueAndMessageTheCustomer() {
        val page = rescuePage()
        click(page.findViewById(R.id.cl_rescue_car_info))
        val info = next(RescueInfoActivity::class.java)
        val msgs = info.findViewById<RecyclerView>(R.id.recycler_view_msg)
        passUntil("the customer's message") { msgs.row("客服：客户反馈车辆打不着火，请尽快前往") != null }
        assertEquals("京AF89012救援详情", info.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("在线·车辆无法启动", info.findViewById<TextView>(R.id.tv_car_info).text.toString())
        // The car's state and place as it last reported them: it is online, so now.
        assertEquals(listOf("大众朗逸·0分钟前", "建外SOHO停车场·0分钟前"),
            listOf(R.id.tv_car_type, R.id.tv_parking_name).map { info.findViewById<TextView>(it).text.toString() })
        // The rescue's info page offers no hand-over.
        assertFalse(info.findViewById<View>(R.id.tv_transfer).isShown)

        click(info.findViewById(R.id.btn_send_msg))
        val send = next(SendRescueMsgActivity::class.java)
        // Sending with the message field empty leaves the page open, and the server still holds
        // only its one message.
        click(send.findViewById(R.id.btn_send_msg))
        settle()
        assertFalse(send.isFinishing)
        assertEquals(1, rescue().getJSONArray("msg").length())

        type(send.findViewById(R.id.et_msg), "已到达现场，正在检查")
        clickAgain(send.findViewById(R.id.btn_send_msg))
        waitFor("the message to be sent") { send.isFinishing }
        assertEquals("发送成功", toastText())
        back()
        // The info page's list shows the new message only after the back, so the test waits for
        // its row.
        passUntil("the sent message") { msgs.row("张伟：已到达现场，正在检查") != null }
        // Newest first, as the list marks its first row.
        assertEquals(listOf("张伟：已到达现场，正在检查", "客服：客户反馈车辆打不着火，请尽快前往"), msgs.rowTexts(R.id.tv_note))
        // The newest message's dot is marked.
        val (newest, older) = msgs.rowTexts(R.id.tv_note).map { fill(msgs.row(it)!!.findViewById(R.id.view_small_circle)) }
        assertNotEquals(newest, older)
        assertEquals(2, rescue().getJSONArray("msg").length())
    }

    @Test
    fun handTheRescueToAColleague() {
        val page = rescuePage()
        click(page.findViewById(R.id.tv_transfer))
        val transfer = next(TransferActivity::class.java)
        val users = transfer.findViewById<RecyclerView>(R.id.recycler_view_user)
        // Only the colleagues on duty are offered, 李娜 and 王强, in that order.
        passUntil("the colleagues on duty") { users.rowTexts(R.id.tv_user_name) == listOf("李娜", "王强") }
        click(users.row("王强")!!.findViewById<Button>(R.id.btn_transfer))
        // The confirmation names the chosen colleague.
        confirm("确定转派给 王强 ？")
        waitFor("the hand-over") { transfer.isFinishing }
        assertEquals("转派成功", toastText())
        // Handing over also finishes the rescue page, and the worker's countdown list is then
        // empty.
        assertTrue(page.isFinishing)
        val mine = answer("work/getWorkCountdown").getJSONArray("result")
        assertEquals(0, mine.length())
    }

    @Test
    fun findingAColleagueByName() {
        val page = rescuePage()
        click(page.findViewById(R.id.tv_transfer))
        val transfer = next(TransferActivity::class.java)
        val users = transfer.findViewById<RecyclerView>(R.id.recycler_view_user)
        val search = transfer.findViewById<EditText>(R.id.et_search)
        passUntil("the colleagues on duty") { users.rowTexts(R.id.tv_user_name).size == 2 }
        // Typing 王 leaves the list at 2 rows after 1000 ms, even once pending work has run, and
        // narrows it by 1600 ms, so the search is sent between those two times.
        type(search, "王")
        pass(1000)
        settle() // a search sent early would have its answer
        assertEquals(2, users.rowTexts(R.id.tv_user_name).size)
        pass(600)
        waitFor("the colleagues named 王") { users.rowTexts(R.id.tv_user_name) == listOf("王强") }
        type(search, "赵")
        pass(1600)
        // No colleague matches 赵: the no-data view shows and the list is hidden.
        waitFor("no colleague named 赵") { transfer.findViewById<View>(R.id.tv_no_data).isShown }
        assertFalse(users.isShown)
        type(search, "")
        passUntil("the whole list again") { users.isShown && users.rowTexts(R.id.tv_user_name).size == 2 }
        // Cancelling the confirmation hands nothing over.
        click(users.row("李娜")!!.findViewById<Button>(R.id.btn_transfer))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel))
        settle()
        assertFalse(transfer.isFinishing)
        // After the cancel the task is still the worker's own, first in the countdown list.
        assertEquals("RS5001", answer("work/getWorkCountdown").getJSONArray("result").getJSONObject(0).getString("rescueTaskNo"))
    }

    /**
     * Opens the nearby outlets for returning the car and waits until at least one row is laid out,
     * so callers can read or tap rows at once.
     */
    private fun nearParkings(page: RescuingCarActivity): RescuingNearParkingActivity {
        click(page.findViewById(R.id.ll_help_return_car))
        val near = next(RescuingNearParkingActivity::class.java)
        passUntil("the outlets nearby") { near.findViewById<RecyclerView>(R.id.recycler_view).childCount > 0 }
        return near
    }

    @Test
    fun returnTheRescuedCarToANearbyOutlet() {
        val page = rescuePage()
        // A remote start avoids the camera; the return below is refused unless the rescue has been
        // started.
        click(page.findViewById(R.id.tv_rescue_car_remotely))
        waitFor("the rescue to start") { page.text(R.id.btn_rescue) == "救援完成" }
        val near = nearParkings(page)
        val list = near.findViewById<RecyclerView>(R.id.recycler_view)
        val name = near.findViewById<EditText>(R.id.et_parking_name)
        val ret = near.findViewById<Button>(R.id.btn_return_car)
        // Return stays disabled until an outlet is picked from the list.
        assertFalse(ret.isEnabled)
        type(name, "国贸")
        passUntil("the outlets named 国贸") { list.rowTexts(R.id.tv_parking_name) == listOf("国贸商城地下停车场") }
        click(list.row("国贸商城地下停车场")!!)
        // Picking a row writes its name into the name field and enables the return.
        assertEquals("国贸商城地下停车场", name.text.toString())
        assertTrue(ret.isEnabled)
        click(ret)
        waitFor("the car to be returned") { near.isFinishing }
        assertEquals("还车成功", toastText())
        back()
        waitFor("the return outlet on the rescue page") { page.text(R.id.tv_help_return_car) == "已还车" }
        // After the return, the rescue page shows 已还车 and its return entry can no longer be
        // tapped.
        assertFalse(page.findViewById<View>(R.id.ll_help_return_car).isEnabled)
        assertEquals("P103", rescue().getString("returnParkingId"))
        // Ended, the rescue's work record runs from where the car stood to where it was returned.
        clickAgain(page.findViewById(R.id.btn_rescue))
        confirm("确定结束救援？")
        // back() returns the activity left on top; the cast requires that ending the rescue leaves
        // the main screen there.
        val main = back()
        openDrawer(main as MainActivity)
        click(main.findViewById(R.id.tv_work_record))
        val records = next(WorkRecordActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the work record") { records.rowTexts(R.id.tv_take_parking).isNotEmpty() }
        assertEquals(listOf("取车：建外SOHO停车场", "还车：国贸商城地下停车场"),
            listOf(R.id.tv_take_parking, R.id.tv_return_parking).map { records.rowTexts(it)[0] })
    }

    @Test
    fun theReturnOutletIsPickedAndTheRescueStartedFirst() {
        val page = rescuePage()
        val near = nearParkings(page)
        val list = near.findViewById<RecyclerView>(R.id.recycler_view)
        val name = near.findViewById<EditText>(R.id.et_parking_name)
        val ret = near.findViewById<Button>(R.id.btn_return_car)
        val all = list.rowTexts(R.id.tv_parking_name)
        // One character starts no search: after 1500 ms and settling, the list still equals the
        // full list read before.
        type(name, "国")
        pass(1500)
        settle() // a search sent would have its answer
        assertEquals(all, list.rowTexts(R.id.tv_parking_name))
        click(list.row("团结湖停车场")!!)
        assertTrue(ret.isEnabled)
        // Editing the name after a pick disables the return again, so the outlet must be picked
        // anew.
        type(name, "团结湖停")
        assertFalse(ret.isEnabled)
        click(list.row("团结湖停车场")!!)
        clickAgain(ret)
        settle()
        // The rescue was never started here, so the server refuses the return: the page stays open
        // and no return outlet is stored.
        assertEquals("救援任务状态已变更", toastText())
        assertFalse(near.isFinishing)
        assertTrue(rescue().isNull("returnParkingId"))
    }
}
