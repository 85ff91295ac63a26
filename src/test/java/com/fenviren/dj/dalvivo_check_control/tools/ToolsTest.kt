package com.fenviren.dj.dalvivo_check_control.tools

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.h5.ExternalH5Activity
import com.fenviren.dj.dalvivo_check_control.ui.main.h5.WorkH5Activity
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view.GridListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.view.DataReportActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.NoOrderActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.NotShelfActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.widget.DoubleSeekBar
import com.fenviren.dj.dalvivo_check_control.widget.calendar.DateBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The jobs of the Tools tab (the main screen's bottom tab), from the app's start. */
class ToolsTest : AppTest() {

    /**
     * Joins a view tree's text depth-first with single spaces. A child with no text adds an empty
     * part, which is where the double and trailing spaces in cancelledRepeatedlyPerGrid come from.
     */
    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }
        else -> ""
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Searches from the decor view, so any id in the window is found.
     */
    private fun text(a: Activity, id: Int) = text(a.window.decorView as View, id)


    /** The row of [rv] that shows adapter position [pos], once laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Matches by adapter position, not child index, and waits until that row is laid out.
        var v: View? = null
        waitFor("row $pos") {
            v = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { rv.getChildAdapterPosition(it) == pos }
            v != null
        }
        return v!!
    }

    private fun rowWith(rv: RecyclerView, text: String): View {
        var v: View? = null
        waitFor("a row with $text") {
            // This is a substring match on the row's joined text. The first laid-out row that
            // matches wins.
            v = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
            v != null
        }
        return v!!
    }

    /**
     * Covers only the laid-out children, not every item in the adapter.
     */
    private fun rowTexts(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }

    /** The Tools tab of the main screen, and a tap on its item at [position] (ToolsViewModel's list). */
    private fun tool(main: MainActivity, position: Int) {
        // Positions used: 1 cancelled cars, 2 cars without orders, 4 repair, 5 approval, 8
        // work-order centre, 9 data report. NearbyTest uses 0 for restricted cars.
        click(main.findViewById(R.id.ll_tools))
        click(row(main.findViewById(R.id.recycler_view_tools), position))
    }

    /** Tools item [position] -> the grid list -> the grid named [grid]. */
    private fun <T : Activity> grid(position: Int, grid: String, cls: Class<T>): T {
        tool(loginFromStart(), position)
        val grids = next(GridListActivity::class.java)
        click(rowWith(grids.findViewById(R.id.recycler_view_grid), grid))
        return next(cls)
    }

    /** What a page's script does through DSBridge: dsBridge.call(method, arg). */
    private fun js(web: WebView, method: String, arg: Any?): String {
        // The page's script reaches the app through the interface registered as _dsbridge.
        val bridge = shadowOf(web).getJavascriptInterface("_dsbridge")
        // setAccessible lets the reflective call through even if the interface's class is not
        // public.
        val call = bridge.javaClass.getMethod("call", String::class.java, String::class.java).apply { isAccessible = true }
        // The argument goes in as {"data": arg}. org.json drops a key put with null, so a null arg
        // sends {}.
        return call.invoke(bridge, method, JSONObject().put("data", arg).toString()) as String
    }

    @Test
    fun cancelledRepeatedlyPerGrid() {
        val cars = grid(1, "三里屯网格", NotShelfActivity::class.java)
        assertEquals("多次取消车辆", text(cars, R.id.tv_title))
        val rv = cars.findViewById<RecyclerView>(R.id.recycler_view)
        // Of the grid's four cars only 京AD23456 was cancelled more than once.
        waitFor("the cars") { rv.adapter!!.itemCount > 0 }
        // The double space and the trailing space come from children of the row that have no text.
        assertEquals(listOf("京AD23456 比亚迪秦EV  下架-低续航 电量18% 三里屯太古里停车场 "), rowTexts(rv))
        click(row(rv, 0))
        val car = next(CarDetailActivity::class.java)
        waitFor("the car's state") { text(car, R.id.tv_title).startsWith("京AD23456 ") }
    }

    @Test
    fun carsWithoutOrdersPerGrid() {
        val cars = grid(2, "三里屯网格", NoOrderActivity::class.java)
        assertEquals("无订单车辆", text(cars, R.id.tv_title))
        val rv = cars.findViewById<RecyclerView>(R.id.recycler_view)
        // The server's rule starts at 24 hours: of the grid's idle cars, those idle 30 and 80 hours.
        waitFor("the cars") { rv.adapter!!.itemCount == 2 }
        // The car idle 80 hours comes first, ahead of the one idle 30 hours.
        assertEquals(listOf("京AF34567", "京AD12345"), rowTexts(rv).map { it.substringBefore(' ') })
        assertTrue(texts(row(rv, 0)).contains("无订单80.0小时"))
        click(row(rv, 1))
        val car = next(CarDetailActivity::class.java)
        waitFor("the car's state") { text(car, R.id.tv_title).startsWith("京AD12345 ") }
    }

    @Test
    fun noOrderTimeFilterNarrowsAndResets() {
        val cars = grid(2, "三里屯网格", NoOrderActivity::class.java)
        val rv = cars.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the cars") { rv.adapter!!.itemCount == 2 }
        click(cars.findViewById(R.id.tv_transfer))
        var pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The bar spans the rule's 24 hours up to "72 hours and more".
        assertEquals("24小时 72小时以上", "${text(pop, R.id.tv_start_value)} ${text(pop, R.id.tv_end_value)}")
        assertEquals("不限", text(pop, R.id.tv_time_desc))
        // The upper handle dragged to the middle: 24 + 48 * 50% = 48 hours.
        val bar = pop.findViewById<DoubleSeekBar>(R.id.seek_bar)
        waitFor("the bar laid out") { bar.width > 0 }
        val t = SystemClock.uptimeMillis()
        // DOWN on the bar's last pixel takes the upper handle at its right end. MOVE and UP at
        // half the width leave it there.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to bar.width - 1f, MotionEvent.ACTION_MOVE to bar.width / 2f,
                MotionEvent.ACTION_UP to bar.width / 2f)) {
            // All three events share one down time, as parts of the same gesture.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0))
        }
        assertEquals("24-48小时", text(pop, R.id.tv_time_desc))
        click(pop.findViewById(R.id.btn_finish))
        waitFor("the 80 hours car dropped") { rv.adapter!!.itemCount == 1 }
        assertTrue(rowTexts(rv)[0].startsWith("京AD12345"))
        // Reopened and confirmed as it is, the range is kept.
        clickAgain(cars.findViewById(R.id.tv_transfer))
        click(pop.findViewById(R.id.btn_finish))
        // Reset: no upper end is sent again, and the car idle 80 hours is back.
        clickAgain(cars.findViewById(R.id.tv_transfer))
        pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The range confirmed unchanged at the second opening is still shown at the third.
        assertEquals("24-48小时", text(pop, R.id.tv_time_desc))
        click(pop.findViewById(R.id.btn_reset))
        assertEquals("不限", text(pop, R.id.tv_time_desc))
        click(pop.findViewById(R.id.btn_finish))
        waitFor("both cars") { rv.adapter!!.itemCount == 2 }
    }

    @Test
    fun repairAndApprovalRecordsInH5() {
        val main = loginFromStart()
        val token = PreferencesUtils.getToken()
        // An empty token would let the URL checks below pass without proving the token is passed.
        assertTrue(token.isNotEmpty())
        tool(main, 4)
        val repair = next(ExternalH5Activity::class.java)
        assertEquals("http://h5.example/#/entry?type=repair&status=0&token=$token",
            shadowOf(repair.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        repair.finish()
        settle(650)
        // The Tools tab is still showing under the closed H5 page, so row 5 is tapped without
        // reopening the tab.
        click(row(main.findViewById(R.id.recycler_view_tools), 5))
        val approval = next(ExternalH5Activity::class.java)
        assertEquals("http://h5.example/#/entry?type=checkup&status=0&actionType=checkup&token=$token",
            shadowOf(approval.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun pagePhotoPickGetsThePhotoOrNothing() {
        tool(loginFromStart(), 4)
        val page = next(ExternalH5Activity::class.java)
        val web = page.findViewById<WebView>(R.id.web_view)
        val picked = mutableListOf<Array<Uri>?>()
        fun pick(): Intent {
            // The page's file request, as a WebView would make it. Every pick must open the
            // camera.
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked.add(it) }, null)
            val camera = shadowOf(page).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            return camera.intent
        }
        // The camera app writes its photo where the page asked, and the page gets that photo.
        var camera = pick()
        // The camera is asked to write its photo to this Uri, and the test writes a 40×30 JPEG
        // there in its place.
        val out = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(out)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        waitFor("the photo handed to the page") { picked.isNotEmpty() }
        val photo = picked[0]!!.single()
        assertEquals("file", photo.scheme)
        // The page gets a file Uri whose file is not empty.
        assertTrue(java.io.File(photo.path!!).length() > 0)
        // The camera closed without a photo: the page is told nothing was picked.
        camera = pick()
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null)
        assertEquals(2, picked.size)
        // A cancelled shot still answers the page exactly once, with null.
        assertNull(picked[1])
    }

    /** The worker takes an order for the car (as from the map), so the work-order centre lists it. */
    private fun grab(carId: String) = assertEquals(200, answer("work/grabcar?carId=$carId").getInt("code"))

    @Test
    fun workOrderCentreInH5() {
        tool(loginFromStart(), 8)
        val page = next(WorkH5Activity::class.java)
        val web = page.findViewById<WebView>(R.id.web_view)
        assertEquals("https://h5.carservice.example/carServicing/work_order/workorder.html", shadowOf(web).lastLoadedUrl)
        // The page asks for the session's token, then opens a car from its list.
        assertEquals(PreferencesUtils.getToken(), JSONObject(js(web, "getToken", null)).getString("data"))
        // The car is taken first, so opening it from the page leads to the taking page.
        grab("C001")
        js(web, "goToCarDetail", JSONObject().put("carId", "C001"))
        val car = next(TakingCarActivity::class.java)
        waitFor("the car page") { text(car, R.id.tv_title) == "京AD12345· 取车中" }
    }

    @Test
    fun workOrderBridgeOpensPagesAndDials() {
        tool(loginFromStart(), 8)
        val web = next(WorkH5Activity::class.java).findViewById<WebView>(R.id.web_view)
        // A car without an id opens nothing.
        js(web, "goToCarDetail", JSONObject().put("carId", ""))
        // An empty carId starts no activity, even after everything has settled.
        settle()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        js(web, "callPhone", "13800002345")
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13800002345", dial.dataString)
        // A linked page opens in the app's own H5 screen, which gives it the bridge too.
        js(web, "openURL", "https://h5.carservice.example/carServicing/work_order/detail.html?id=7")
        val linked = next(ExternalH5Activity::class.java).findViewById<WebView>(R.id.web_view)
        assertEquals("https://h5.carservice.example/carServicing/work_order/detail.html?id=7", shadowOf(linked).lastLoadedUrl)
        assertEquals(PreferencesUtils.getToken(), JSONObject(js(linked, "getToken", null)).getString("data"))
    }

    /**
     * Gives, for example, "共5单 已完成/3单 未完成/2单 60/40": the counts, then the two bars' progress (3 of
     * 5 is 60).
     */
    private fun report(a: DataReportActivity) = listOf(R.id.tv_work_total_num, R.id.tv_work_finished_num,
        R.id.tv_work_unfinished_num).joinToString(" ") { text(a, it) } + " " +
        a.findViewById<ProgressBar>(R.id.progress_finished).progress + "/" + a.findViewById<ProgressBar>(R.id.progress_unfinished).progress

    private val ymd = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    @Test
    fun taskCompletionDataReport() {
        val main = loginFromStart()
        grab("C001")
        tool(main, 9)
        val page = next(DataReportActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.recycler_view_type)
        waitFor("the work types") { types.adapter!!.itemCount == 8 }
        assertEquals("全部工单", texts(row(types, 0)))
        assertTrue(row(types, 0).isSelected)
        // The last seven days, every work type: the worker's four recorded tasks (three finished) and the open one of
        // the car taken; the task left undone at C010 is counted once, the other workers' not at all.
        val weekAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -6) }.time
        assertEquals("${ymd.format(weekAgo)}-${ymd.format(System.currentTimeMillis())}", text(page, R.id.tv_time_choose))
        waitFor("the report") { text(page, R.id.tv_work_total_num) == "共5单" }
        // Five tasks in all: 4 recorded plus the grabbed car's open task. Three are finished, so
        // 60 and 40.
        assertEquals("共5单 已完成/3单 未完成/2单 60/40", report(page))
    }

    @Test
    fun dataReportTypeToggleAndDateChoice() {
        tool(loginFromStart(), 9)
        val page = next(DataReportActivity::class.java)
        val types = page.findViewById<RecyclerView>(R.id.recycler_view_type)
        // No car is grabbed in this test, so the total is 4, not 5.
        waitFor("the report") { text(page, R.id.tv_work_total_num) == "共4单" }
        // One type: cleaning, one done.
        click(rowWith(types, "清洁"))
        // One cleaning task, finished, gives 100/0.
        waitFor("the cleaning report") { report(page) == "共1单 已完成/1单 未完成/0单 100/0" }
        assertFalse(row(types, 0).isSelected)
        // Tapped again it is let go, and the report covers every type again.
        clickAgain(rowWith(types, "清洁"))
        waitFor("the whole report") { text(page, R.id.tv_work_total_num) == "共4单" }
        assertFalse(rowWith(types, "清洁").isSelected)

        // A day range needs its end day: until then the dialog says so and can't be confirmed.
        click(page.findViewById(R.id.tv_time_choose))
        val dialog = ShadowDialog.getLatestDialog()
        val done = dialog.findViewById<TextView>(R.id.btn_done)
        val days = dialog.findViewById<RecyclerView>(R.id.recycler_view_date)
        val today = ymd.format(System.currentTimeMillis())
        // Today's index is read from the adapter's data, because its row may be off screen until
        // scrolled to.
        @Suppress("UNCHECKED_CAST") val data = (days.adapter as BaseQuickAdapter<DateBean, *>).data
        val pos = data.indexOfFirst { it.date != null && ymd.format(it.date) == today }
        days.scrollToPosition(pos)
        // The first tap only sets the start day.
        click(row(days, pos))
        assertEquals("请选择结束日期", done.text.toString())
        assertFalse(done.isEnabled)
        // The same day tapped again ends the range: a report of today alone, where no task was made.
        click(row(days, pos))
        assertEquals("确定", done.text.toString())
        click(done)
        assertEquals("$today - $today", text(page, R.id.tv_time_choose))
        waitFor("today's report") { report(page) == "共0单 已完成/0单 未完成/0单 0/0" }

        // A month: the report covers its first to its last day.
        settle(650)
        // The toast is cleared so that the null check below covers only the month's report.
        ShadowToast.reset()
        click(page.findViewById(R.id.tv_time_choose))
        click(dialog.findViewById(R.id.rb_month))
        click(done)
        val month = Calendar.getInstance()
        // Digits are not pattern letters, so 01 is literal and this is always the first day of the
        // current month.
        val first = SimpleDateFormat("yyyy.MM.01", Locale.CHINA).format(month.time)
        // Moves to the month's actual last day, for example 29 for February in a leap year.
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH))
        assertEquals("$first - ${ymd.format(month.time)}", text(page, R.id.tv_time_choose))
        settle()
        assertNull(toastText())
        // The month's count depends on the date the test runs, so only its form is checked.
        assertTrue(Regex("共\\d+单").matches(text(page, R.id.tv_work_total_num)))
    }

    @Test
    fun serverOutOfReachShowsTheNetworkMessage() {
        tool(loginFromStart(), 1)
        ShadowToast.reset()
        // Earlier toasts are cleared, so the message checked here comes from the closed server.
        server.close()
        val grids = next(GridListActivity::class.java)
        waitFor("the message") { toastText() != null }
        assertEquals("网络连接异常，请检查网络", toastText())
        // Without the server, the grid list stays empty.
        assertEquals(0, grids.findViewById<RecyclerView>(R.id.recycler_view_grid).adapter!!.itemCount)
    }
}
