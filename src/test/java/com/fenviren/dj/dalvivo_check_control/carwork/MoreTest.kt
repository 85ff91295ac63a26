package com.fenviren.dj.dalvivo_check_control.carwork

import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.AddNoteActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.CaptureMachineCodeActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.MoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The car's more page (terminal commands and device numbers, notes, logs). */
class MoreTest : CarWorkPages() {

    private fun more(plate: String): MoreActivity {
        val page = operatingCarPage(plate)
        click(page.findViewById(R.id.iv_more))
        return go(MoreActivity::class.java)
    }

    /**
     * The click goes to the tab view that holds the custom view, its parent.
     */
    private fun tab(more: MoreActivity, index: Int) =
        click(more.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.customView!!.parent as View)

    /** The row of the command list titled [title], scrolled into view as the user would. */
    private fun command(more: MoreActivity, title: String): View {
        val list = more.findViewById<RecyclerView>(R.id.recycler_view_car_command)
        var row: View? = null
        waitFor("the command $title") {
            // Titles starting with 修改 sit near the end of the list, so the list scrolls to
            // position 8, and otherwise to the top. Scrolling again on every try finds rows that
            // are laid out late.
            list.scrollToPosition(if (title.startsWith("修改")) 8 else 0)
            row = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_command_desc).text.toString() == title }
            row != null
        }
        // The tap target is the row's cl_command_view, not the row itself.
        return row!!.findViewById(R.id.cl_command_view)
    }

    /** The page of the more screen that holds the view [id] (the note and log pages both have a recycler_view). */
    private fun page(more: MoreActivity, id: Int): View {
        val pager = more.findViewById<ViewGroup>(R.id.view_pager)
        // first() throws if no page of the pager holds the view.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<View>(id) != null }
    }

    /** Waits for a row of [root]'s list whose [textId] view reads a text matching [text]. */
    private fun rowText(root: View, textId: Int, text: Regex) {
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        val texts = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() } }
        try {
            // pass(50) lets time run on between checks, so rows loaded later can still appear.
            waitFor("a row matching $text") { pass(50); texts().any { text.matches(it) } }
        } catch (e: AssertionError) {
            // On timeout, the failure lists the rows seen and the last toast, to show what the
            // page held instead.
            throw AssertionError("no row matching $text in ${texts()} (last toast: ${toastText()})")
        }
    }

    /** A finger dragging [list] up at its end (for more), and letting go. */
    private fun pullUp(list: RecyclerView) {
        // Scrolls to the last item first, so the pull starts at the list's end.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        // Touches go to the list's parent, the layout that handles the pull.
        val layout = list.parent as View
        val t = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 900f, 0))
        // Eight moves of 100 px, 10 ms apart: from y 900 up to y 100, an 800 px drag ending at t +
        // 80 ms.
        for (i in 1..8) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100f, 900f - 100f * i, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100f, 100f, 0))
        // Time for the next page to load before the item count is read.
        settle()
    }

    @Test
    fun editsTheTerminalNumberByScanning() {
        val more = more("AD23456")
        click(command(more, "修改终端号"))
        // This dialog is kept and read again after the scanner closes and after the second tap, so
        // both reads rely on this same dialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_old_number).text.startsWith("原车机编号："))
        click(dialog.findViewById(R.id.iv_scan))
        showQrCode("TERMINAL-X")
        val scanner = go(CaptureMachineCodeActivity::class.java)
        // A code that is not a valid terminal number is refused, and the scanner stays open for
        // another try.
        waitToast("不合法的车机编号")
        assertFalse(scanner.isFinishing)
        showQrCode("860012345678")
        waitFor("the code read") { scanner.isFinishing }
        assertTrue(back() === more)
        // The scanned number is filled into the dialog's field.
        assertEquals("860012345678", dialog.findViewById<TextView>(R.id.et_number).text.toString())
        click(dialog.findViewById(R.id.btn_sure))
        waitToast("指令发送成功")
        // The list reloads: the terminal now has the new number.
        settle(500)
        // A second tap on the row must show the same dialog, now naming the new number as the old
        // one.
        clickAgain(command(more, "修改终端号"))
        assertEquals("原车机编号：860012345678", dialog.findViewById<TextView>(R.id.tv_old_number).text.toString())
    }

    @Test
    fun addsANote() {
        val more = more("AD12345")
        // Tab 1 is the notes page.
        tab(more, 1)
        // The page shows the car's notes first, as the user sees them before adding one.
        rowText(page(more, R.id.btn_add_note), R.id.tv_desc, Regex(".+: 右后门把手松动，已报修"))
        click(more.findViewById(R.id.btn_add_note))
        val add = go(AddNoteActivity::class.java)
        val upload = add.findViewById<View>(R.id.btn_upload_note)
        // An empty note is not sent.
        click(upload)
        settle(500)
        assertFalse(add.isFinishing)
        type(add.findViewById(R.id.et_note), "后备箱有杂物")
        clickAgain(upload)
        waitToast("添加成功")
        assertTrue(back() === more)
        rowText(page(more, R.id.btn_add_note), R.id.tv_desc, Regex(".+: 后备箱有杂物"))
        // The newest note's dot is marked.
        val notes = page(more, R.id.btn_add_note).findViewById<RecyclerView>(R.id.recycler_view)
        // The first two rows are compared: the first is the newest. Fewer than two rows throws.
        val (newest, older) = notes.rowTexts(R.id.tv_desc).map { fill(notes.row(it)!!.findViewById(R.id.view_small_circle)) }
        assertNotEquals(newest, older)
    }

    @Test
    fun showsTheStatusAndCommandLogs() {
        val more = more("AD23456")
        click(command(more, "寻车"))
        waitToast("指令发送成功")
        // Tab 2 is the log page.
        tab(more, 2)
        settle(1500) // the page loads its return-car log (empty for this car) when shown
        val current = more.findViewById<TextView>(R.id.tv_current)
        assertEquals(more.getString(R.string.car_record_return), current.text.toString())
        // tv_current opens the choice of log, and tv_status picks the status log.
        click(current)
        click(more.findViewById(R.id.tv_status))
        // Grabbing the car changed its state.
        rowText(page(more, R.id.tv_current), R.id.tv_content, Regex(".+由.+变更为.+"))
        clickAgain(current)
        click(more.findViewById(R.id.tv_command))
        // The 寻车 command sent above appears in the command log as FINDCAR.
        rowText(page(more, R.id.tv_current), R.id.tv_content, Regex("网络·.+: 车机指令FINDCAR成功"))
    }

    @Test
    fun pagesThroughAllTheRouteRecords() {
        // 李娜 has run 41 works on the car from her phone, each ending at its outlet: over two pages of route records.
        answer("sendSmsCode?phoneNo=13800002345", token = "")
        val token = answer("login", "phoneNo=13800002345&verifyCode=135790", token = "").getJSONObject("result").getString("token")
        // Each of the 41 works is a grab, a start and a finish, and every call must answer code
        // 200.
        repeat(41) {
            for (step in listOf("grabcar?carId=C001", "startWork?carId=C001",
                    "finishWork?carId=C001&toParkingId=P101&operateType=1&lat=39.9335&lon=116.454"))
                assertEquals(200, answer("work/$step", token = token, cityCode = "110100").getInt("code"))
        }
        val more = more("AD12345")
        tab(more, 2)
        val list = page(more, R.id.tv_current).findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 20 records.
        waitFor("the first page") { list.adapter!!.itemCount == 20 }
        pullUp(list)
        assertEquals(40, list.adapter!!.itemCount)
        // The next page starts after the last record shown: each record once, none again.
        pullUp(list)
        // 41 = 20 + 20 + 1. One more pull adds nothing, so no record comes twice.
        assertEquals(41, list.adapter!!.itemCount)
        pullUp(list)
        assertEquals(41, list.adapter!!.itemCount)
    }
}
