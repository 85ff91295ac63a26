package com.fenviren.dj.dalvivo_check_control.center

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.db.AppDatabase
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.msg.view.MsgActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.setting.view.SettingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.view.WorkRecordActivity
import com.igexin.sdk.PushManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The work record history and the message centre with its pushes and store. */
@Config(qualifiers = TALL)
class RecordsTest : AppTest() {

    /** A finger dragging [view] down at the top of [list] (a pull to refresh) or up at its end (for more), and letting go. */
    private fun drag(view: View, list: RecyclerView, down: Boolean) {
        // A pull to refresh needs the list at its top, and a pull for more needs it at its end.
        // The idle applies the scroll before the touch.
        list.scrollToPosition(if (down) 0 else count(list) - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        // The drag covers 800 px in 8 moves of 100 px, 10 ms apart, and lets go at 100 ms. For
        // example, the 4th move of a pull down is at y = 500.
        val (from, to) = if (down) 100f to 900f else 900f to 100f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, from, 0))
        for (i in 1..8) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, from + (to - from) * i / 8, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, to, 0))
        settle()
    }

    /**
     * This counts every item the adapter holds, not just the rows laid out.
     */
    private fun count(list: RecyclerView) = list.adapter!!.itemCount

    /** 刘洋's work records, opened from the drawer. */
    private fun workRecords(): WorkRecordActivity {
        val main = loginFromStart("13800004567", "445566")
        openDrawer(main)
        click(main.findViewById(R.id.tv_work_record))
        return next(WorkRecordActivity::class.java)
    }

    @Test
    fun workRecordHistoryPagedRefreshed() {
        // 刘洋 has done 22 works, more than a page; today's is first.
        val records = workRecords()
        val list = records.findViewById<RecyclerView>(R.id.recycler_view)
        // A page holds 20 records, so the 22 works take two pages.
        waitFor("the first page") { count(list) == 20 }
        val first = list.getChildAt(0)
        assertEquals("京AD90123", first.findViewById<TextView>(R.id.tv_license_plate).text.toString())
        assertEquals("取车：朝阳公园南门停车场", first.findViewById<TextView>(R.id.tv_take_parking).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ll_work_finish).visibility)
        assertEquals("清洁", (first.findViewById<android.view.ViewGroup>(R.id.ll_work_finish).getChildAt(0) as TextView).text.toString())
        assertEquals(View.GONE, first.findViewById<View>(R.id.ll_work_unfinish).visibility)
        val layout = records.findViewById<View>(R.id.refresh_layout)
        drag(layout, list, down = false)
        // The second page appends its 2 records: 20 + 2 = 22.
        waitFor("the second page") { count(list) == 22 }
        // The end is reached: pulling up again asks for nothing more.
        drag(layout, list, down = false)
        // The extra settle gives a late answer time to show before the count is checked.
        settle()
        assertEquals(22, count(list))
        drag(layout, list, down = true)
        // A refresh replaces the list with the first page (20), not 42.
        waitFor("the first page again") { count(list) == 20 }
        // A row leads nowhere: the list stays.
        click(list.getChildAt(0))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(!records.isFinishing)
    }

    @Test
    fun aFailedLoadMoreAsksForTheSamePageAgain() {
        val records = workRecords()
        val list = records.findViewById<RecyclerView>(R.id.recycler_view)
        val layout = records.findViewById<View>(R.id.refresh_layout)
        waitFor("the first page") { count(list) == 20 }
        // The phone loses its network: the second page fails and the list stays.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network is kept so it can be restored below.
        val network = connectivity.activeNetworkInfo
        // With no active network the app takes itself to be offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        drag(layout, list, down = false)
        waitFor("the network error") { toastText() == "网络连接异常，请检查网络" }
        // A failed page appends nothing.
        assertEquals(20, count(list))
        // Back online, pulling up again brings the second page.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        drag(layout, list, down = false)
        settle()
        // 22 shows the retry asked for page 2 again. Had the failure moved on the page, page 3
        // would add nothing and leave 20.
        assertEquals(22, count(list))
    }

    /**
     * org.json's put with a null value removes the key, so a push without carId or jump has no
     * such key.
     */
    private fun push(title: String, text: String, time: Long, carId: String? = null, jump: String? = null) =
        PushManager.getInstance().deliverMessage(JSONObject().put("title", title).put("text", text).put("startTime", time)
            .put("params", JSONObject().put("content", text).put("carId", carId).put("jump", jump).put("pushType", 1)).toString())

    private fun messages(main: MainActivity): MsgActivity {
        openDrawer(main)
        click(main.findViewById(R.id.ll_msg_center))
        return next(MsgActivity::class.java)
    }

    @Test
    fun aPushReachesTheMessageCentreAndOpensItsCar() {
        val main = loginFromStart()
        push("新整备单", "京AD12345有新的整备工单", System.currentTimeMillis(), carId = "C001")
        val tip = main.findViewById<View>(R.id.view_msg_tip)
        waitFor("the unread mark") { tip.visibility == View.VISIBLE }
        // The second check shows the mark stays, not merely that it flashed.
        settle()
        assertEquals(View.VISIBLE, tip.visibility)
        val msgs = messages(main)
        val list = msgs.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the message") { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("京AD12345有新的整备工单", row.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_msg_unread).visibility)
        click(row)
        // A click on a message closes the message centre.
        assertTrue(msgs.isFinishing)
        // The map finds the car and opens it.
        val car = next(CarDetailActivity::class.java)
        assertEquals("C001", car.intent.getStringExtra("carId"))
        // The store has it read. (The mark's update races with the page closing: the count and the
        // update run as separate jobs, and the closed page drops the answer.)
        waitFor("the message read") { AppDatabase.getInstance().msgDao().getUnReadedMsgsCount() == 0 }
    }

    @Test
    fun theMessageCentrePagesThroughItsMessages() {
        val main = loginFromStart()
        // The pushes come while the settings are open over the main screen.
        openDrawer(main)
        click(main.findViewById(R.id.tv_setting))
        next(SettingActivity::class.java)
        val now = System.currentTimeMillis()
        // This message is an hour old, older than all 20 below. Those run a minute apart up to
        // now: i = 1 is now − 1,140,000 ms, i = 20 is now.
        push("预约提醒", "您有一个预约调度单", now - 3_600_000, jump = "PIEKED_PARKINGORDER")
        for (i in 1..20) push("新整备单", "第${i}条工单消息", now - 60_000L * (20 - i))
        waitFor("the messages stored") { AppDatabase.getInstance().msgDao().getMsgsCount() == 21 }
        // Closing the settings must land on this same main screen.
        assertTrue(pressBack() === main)
        val msgs = messages(main)
        val list = msgs.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the first page") { count(list) == 20 }
        // The newest message is first.
        assertEquals("第20条工单消息", list.rowTexts(R.id.tv_content)[0])
        drag(msgs.findViewById(R.id.refresh_layout), list, down = false)
        waitFor("the second page") { count(list) == 21 }
        // The 21st row is brought on screen so its text can be read.
        list.scrollToPosition(20)
        assertEquals("您有一个预约调度单", list.rowTexts(R.id.tv_content).last())
    }
}
