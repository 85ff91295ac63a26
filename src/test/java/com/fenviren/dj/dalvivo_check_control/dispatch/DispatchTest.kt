/*
 * Drives the dispatch tab of the main screen through its views, test by test. It logs in with
 * start(), opens the tab and reaches each pager page's RecyclerView through the fragment tags of
 * TransferWorkFragment's child manager. It taps rows, buttons and dialogs, then checks the screen
 * the app started, the toast and the server state. start() assigns main, and the transfer property
 * reads it on each access, so start() has to run before anything touches transfer. answer(...)
 * serves both to act on the server directly, such as a pick made elsewhere, and to read its state
 * back, as picked() does.
 */
package com.fenviren.dj.dalvivo_check_control.dispatch

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.msg.view.MsgActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view.ReserveCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.view.ReturnParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.view.RoutingTableActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GrabFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GrabbedFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GridWorkFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GridWorkParkingListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.TransferWorkFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.igexin.sdk.PushManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The dispatch tab's reservation orders, grid tasks and routing table (a phone of common size). */
@Config(qualifiers = "w360dp-h800dp")
class DispatchTest : AppTest() {

    /**
     * Assigned only by start(), so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    /**
     * A getter rather than a stored value, so each access sees the fragment main holds at that
     * moment; the !! makes any use before that fragment exists fail at once.
     */
    private val transfer: TransferWorkFragment get() = main.mTransferFragment!!

    /** The first start after install: the dispatch tab is built before the config adds its grid tab. */
    private fun start() {
        main = loginFromStart()
        // Without this wait, the tab could be opened before the config flag is set, and the grid
        // tab would be missing.
        waitFor("the config") { PreferencesUtils.mConfigGridWork }
    }

    /** The main screen's dispatch tab. */
    private fun dispatchTab() {
        start()
        click(main.findViewById(R.id.ll_transfer_work))
        // Three tabs means the grid tab was added next to the two others.
        assertEquals(3, tabs(transfer.view!!.findViewById(R.id.tab_layout)).size)
    }

    /**
     * A TabLayout's first child is its strip, with one child per tab, so this returns the tab
     * views in display order.
     */
    private fun tabs(layout: ViewGroup) = (layout.getChildAt(0) as ViewGroup).let { s -> (0 until s.childCount).map { s.getChildAt(it) } }

    /**
     * Picks the first tab whose subtree has a view matching title under findViewsWithText
     * (case-insensitive containment), and throws NoSuchElementException if none matches.
     */
    private fun tab(title: String) {
        val tab = tabs(transfer.view!!.findViewById(R.id.tab_layout)).first { v ->
            ArrayList<View>().also { v.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        }
        click(tab)
    }

    /**
     * Looks up each pager page by the "android:switcher:<pager id>:<item id>" tag, using these
     * string ids as item ids. Pages not created yet come back null, filterIsInstance drops them
     * together with pages of other types, and first() throws if page T has not been built. The
     * type parameter is reified so that filterIsInstance can check T at runtime.
     */
    private inline fun <reified T : Fragment> list(): RecyclerView =
        listOf(R.string.work_ungrab, R.string.work_grid, R.string.work_grabbed)
            .map { transfer.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$it") }
            .filterIsInstance<T>().first().view!!.findViewById(R.id.recycler_view)

    /**
     * The !! fails the test at once if no row shows the text row.
     */
    private fun RecyclerView.button(row: String, id: Int) = row(row)!!.findViewById<Button>(id)

    /**
     * The default is evaluated at each call, so it takes whichever dialog was shown last at that
     * moment.
     */
    private fun sure(dialog: android.app.Dialog = ShadowDialog.getLatestDialog()) = click(dialog.findViewById(R.id.btn_sure))

    /** The car page the app opened, for the car the code chose. */
    private fun carPage(): String {
        // Captured inside the lambda because nextStartedActivity removes the intent it returns;
        // polling again would lose it.
        var intent: android.content.Intent? = null
        waitFor("the car page") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        // Only the first activity started after the call is checked: if some other screen opened
        // first, this assertion fails.
        assertEquals(TakingCarActivity::class.java.name, intent!!.component!!.className)
        return intent!!.getStringExtra("carId")!!
    }

    /**
     * The server's current list of grabbed orders, read back to check what the UI did.
     */
    private fun picked() = answer("destineOrder/getPickedList").getJSONArray("result")

    @Test
    fun grabAReservationOrderGoToItsOutletAndReserveACar() {
        dispatchTab()
        val orders = list<GrabFragment>()
        passUntil("the orders to grab") { orders.rowTexts(R.id.tv_return_car_parking_name).size == 3 }
        assertEquals(listOf("还车:三里屯太古里停车场", "还车:朝阳公园南门停车场", "还车:建外SOHO停车场"),
            orders.rowTexts(R.id.tv_return_car_parking_name))
        click(orders.button("还车:三里屯太古里停车场", R.id.btn_grab))
        val tips = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips_content).text.toString()
        // Only the fixed start and end of the tip are compared, so whatever text sits between them
        // is not checked.
        assertTrue(tips, tips.startsWith("抢单后点击还车网点中的“去调车”预约车辆，") && tips.endsWith("后不预约车辆则工单取消并扣分。"))
        sure()
        val outlet = next(ReturnParkingActivity::class.java)
        assertEquals("操作成功", toastText())
        waitFor("the return outlet") { outlet.findViewById<TextView>(R.id.tv_parking_name).text.toString() == "三里屯太古里停车场" }
        // The grabbed order has left the grab list, and the other two stay in their order.
        assertEquals(listOf("还车:朝阳公园南门停车场", "还车:建外SOHO停车场"), orders.rowTexts(R.id.tv_return_car_parking_name))

        click(outlet.findViewById(R.id.btn_go_shunting))
        // Tapping "去调车" finishes the outlet page as it opens the reserve page.
        assertTrue(outlet.isFinishing)
        val reserve = next(ReserveCarActivity::class.java)
        assertEquals("预约车辆", reserve.findViewById<TextView>(R.id.tv_title).text.toString())
        val cars = reserve.findViewById<RecyclerView>(R.id.recycler_view)
        passUntil("the cars to reserve") { cars.row("京AF34567") != null }
        assertEquals("续航120.0km", cars.row("京AF34567")!!.findViewById<TextView>(R.id.tv_distance).text.toString())
        click(cars.button("京AF34567", R.id.btn_reserve_car))
        assertEquals("C003", carPage())
        assertEquals("预约车辆成功!", toastText())
        assertTrue(reserve.isFinishing)
        // The first picked order now holds the reserved car C003 and status 4.
        picked().getJSONObject(0).let {
            assertEquals("PO2002", it.getString("parkingOrderNo"))
            assertEquals(4, it.getInt("status"))
            assertEquals("C003", it.getString("carId"))
        }
    }

    @Test
    fun ordersFilteredByTypeAndOneNotYetOpen() {
        dispatchTab()
        val orders = list<GrabFragment>()
        passUntil("the orders to grab") { orders.rowTexts(R.id.tv_return_car_parking_name).size == 3 }
        // The activity order opens later: its button waits, its time tells when.
        val later = orders.row("还车:建外SOHO停车场")!!
        assertFalse(later.findViewById<Button>(R.id.btn_grab).isEnabled)
        assertTrue(later.findViewById<TextView>(R.id.tv_time).text.endsWith("可抢单"))

        click(transfer.view!!.findViewById(R.id.tv_transfer))
        val filter = ShadowDialog.getLatestDialog()
        val bonus = filter.findViewById<View>(R.id.cb_bonus_reserve)
        val daily = filter.findViewById<View>(R.id.cb_daily_rent_reserve)
        val activity = filter.findViewById<View>(R.id.cb_activity_reserve)
        assertTrue(bonus.isSelected && daily.isSelected && activity.isSelected)
        // All three types start selected. Bonus and activity are turned off in turn, leaving daily
        // as the only one.
        click(bonus)
        clickAgain(activity)
        // The last type chosen cannot be unchosen.
        clickAgain(daily)
        assertTrue(daily.isSelected)
        sure(filter)
        passUntil("the daily-rent orders") { orders.rowTexts(R.id.tv_return_car_parking_name) == listOf("还车:朝阳公园南门停车场") }
        // The row's dispatch line shows the order type and its work points.
        assertEquals("日租预约/10.0工分(包含2.0分打扫分）", orders.row("还车:朝阳公园南门停车场")!!.findViewById<TextView>(R.id.tv_dispatch).text.toString())

        // Reopened, the filter shows the type chosen.
        clickAgain(transfer.view!!.findViewById(R.id.tv_transfer))
        // These checks use the views of the first dialog, so they hold only if that same dialog is
        // shown again.
        assertTrue(daily.isSelected)
        assertFalse(bonus.isSelected || activity.isSelected)
        filter.dismiss()

        // Taken meanwhile (on the worker's other phone): the server's refusal is shown, nothing opens.
        answer("destineOrder/pick?parkingOrderNo=PO2001&orderNo=OD3001")
        click(orders.button("还车:朝阳公园南门停车场", R.id.btn_grab))
        sure()
        waitFor("the refusal") { toastText() == "该订单已被抢" }
        // Null means no activity was started after the refusal.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun cancelAGrabbedOrderFromMyOrdersWithAReason() {
        dispatchTab()
        // Seeds one grabbed order on the server before the grabbed tab loads its list.
        answer("destineOrder/pick?parkingOrderNo=PO2002&orderNo=OD3002")
        tab("已抢单")
        val mine = list<GrabbedFragment>()
        passUntil("my grabbed order") { mine.row("还车:三里屯太古里停车场") != null }
        val go = mine.button("还车:三里屯太古里停车场", R.id.btn_transfer)
        assertEquals("去调度", go.text.toString())
        click(go)
        val reserve = next(ReserveCarActivity::class.java)
        val cancel = reserve.findViewById<TextView>(R.id.tv_transfer)
        assertEquals("取消抢单", cancel.text.toString())
        click(cancel)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("取消会被扣分，请填写取消原因", dialog.findViewById<TextView>(R.id.tv_tips).text.toString())
        // An empty reason is refused with a toast and does not close the dialog.
        sure(dialog)
        assertEquals("请填写结束原因", toastText())
        type(dialog.findViewById<EditText>(R.id.et_reason), "客户#改期")
        clickAgain(dialog.findViewById(R.id.btn_sure))
        // "#" makes the reason invalid. The picked list still holds one order, which shows no
        // cancel reached the server.
        assertEquals("结束原因只能填写中英文、数字", toastText())
        assertEquals(1, picked().length())
        type(dialog.findViewById<EditText>(R.id.et_reason), "客户改期")
        clickAgain(dialog.findViewById(R.id.btn_sure))
        waitFor("the cancellation") { reserve.isFinishing }
        assertEquals("取消抢单成功!", toastText())
        assertEquals(0, picked().length())
        // The grabbed list drops the cancelled order once it refreshes.
        passUntil("my orders emptied") { mine.childCount == 0 }
    }

    @Test
    fun aReservationMessageOpensMyGrabbedOrders() {
        start()
        answer("destineOrder/pick?parkingOrderNo=PO2001&orderNo=OD3001")
        // A push whose params carry the jump value PIEKED_PARKINGORDER, with startTime set to now,
        // so it is stored as a message.
        PushManager.getInstance().deliverMessage(JSONObject().put("title", "预约调度").put("text", "您抢到的预约单待调度")
            .put("startTime", System.currentTimeMillis()).put("params", JSONObject().put("jump", "PIEKED_PARKINGORDER").put("pushType", 1)).toString())
        settle()
        // Opens the drawer, which holds the message-centre entry. The settle calls let each step
        // finish before the next tap.
        click(main.findViewById(R.id.iv_head))
        settle()
        click(main.findViewById(R.id.ll_msg_center))
        val msgs = next(MsgActivity::class.java)
        val rows = msgs.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the message") { rows.row("您抢到的预约单待调度") != null }
        click(rows.row("您抢到的预约单待调度")!!)
        assertTrue(msgs.isFinishing)
        settle()
        assertTrue(main.findViewById<View>(R.id.tv_transfer_work).isSelected)
        // The message opens the dispatch tab at pager index 2, where the grabbed-orders list is
        // then found.
        assertEquals(2, transfer.view!!.findViewById<ViewPager>(R.id.view_pager).currentItem)
        val mine = list<GrabbedFragment>()
        passUntil("my grabbed order") { mine.row("还车:朝阳公园南门停车场") != null }
    }

    @Test
    fun grabAGridTaskAndReserveACarInItsPickUpGrid() {
        dispatchTab()
        tab("网格工单")
        val tasks = list<GridWorkFragment>()
        passUntil("the grid tasks") { tasks.rowTexts(R.id.tv_take_car_parking_name).size == 2 }
        // A grid task grab opens its pick-up outlets list directly, with no confirmation dialog.
        click(tasks.button("取车:国贸网格", R.id.btn_grab))
        val outlets = next(GridWorkParkingListActivity::class.java)
        assertEquals("抢单成功", toastText())
        val list = outlets.findViewById<RecyclerView>(R.id.recycler_view)
        passUntil("the pick-up outlets") { list.rowTexts(R.id.tv_parking_name) == listOf("国贸商城地下停车场", "建外SOHO停车场") }
        // The nearest outlet opens with its idle cars; another tapped opens instead.
        val first = list.row("国贸商城地下停车场")!!.findViewById<RecyclerView>(R.id.recycler_view_car_list)
        // The first outlet starts expanded, so its car list is shown with its single idle car.
        passUntil("the outlet's cars") { first.isShown && first.rowTexts(R.id.tv_car_brand) == listOf("京AD67890") }
        click(list.row("建外SOHO停车场")!!)
        passUntil("the other outlet's cars") {
            list.row("建外SOHO停车场")!!.findViewById<RecyclerView>(R.id.recycler_view_car_list).rowTexts(R.id.tv_car_brand) == listOf("京AD78901")
        }
        // Expanding another outlet collapses the first one.
        assertFalse(list.row("国贸商城地下停车场")!!.findViewById<View>(R.id.recycler_view_car_list).isShown)
        val cars = list.row("建外SOHO停车场")!!.findViewById<RecyclerView>(R.id.recycler_view_car_list)
        assertEquals(listOf("续航330.0km"), cars.rowTexts(R.id.tv_car_info))
        click(cars.button("京AD78901", R.id.btn_reserve_car))
        assertEquals("C007", carPage())
        assertEquals("已生成跨网格调度工单，请前往取车", toastText())
        // For a grid task, the picked entry nests its fields under "response".
        val task = picked().getJSONObject(0).getJSONObject("response")
        assertEquals("GT4001", task.getString("gridTaskNo"))
        assertEquals(4, task.getInt("status"))
        // The outlets' page has closed for the car page: under it, the grid tab no longer offers the task taken.
        back()
        passUntil("the grid task taken") { tasks.rowTexts(R.id.tv_take_car_parking_name) == listOf("取车:朝阳公园网格") }
    }

    @Test
    fun gridTasksFilteredByReturnGridAndTheRoutingTable() {
        dispatchTab()
        tab("网格工单")
        val tasks = list<GridWorkFragment>()
        passUntil("the grid tasks") { tasks.rowTexts(R.id.tv_take_car_parking_name).size == 2 }
        // Lets the list finish settling before the filter dialog is opened over it.
        settle()
        click(transfer.view!!.findViewById(R.id.tv_transfer))
        val filter = ShadowDialog.getLatestDialog()
        // Switches the filter to the return-grid mode, whose grid name field then takes the typed
        // text.
        click(filter.findViewById(R.id.tv_return_car_grid))
        type(filter.findViewById<EditText>(R.id.et_grid_name), "三里屯")
        sure(filter)
        passUntil("the tasks into 三里屯") { tasks.rowTexts(R.id.tv_return_car_parking_name) == listOf("还车:三里屯网格") }

        click(transfer.view!!.findViewById(R.id.tv_left))
        val table = next(RoutingTableActivity::class.java)
        assertEquals("排车表", table.findViewById<TextView>(R.id.tv_title).text.toString())
        val rows = table.findViewById<RecyclerView>(R.id.recycler_view)
        // Six rows is the whole table for all grids. Its first row is marked as the nearest
        // outlet.
        passUntil("the routing table") { rows.rowTexts(R.id.tv_parking_name).size == 6 }
        assertEquals("工体北路停车场", rows.rowTexts(R.id.tv_parking_name).first())
        assertTrue(rows.getChildAt(0).findViewById<View>(R.id.tv_nearest).isShown)
        assertEquals("充电 0辆    加油 1辆   排车 1/1辆", rows.row("工体北路停车场")!!.findViewById<TextView>(R.id.tv_parking_info).text.toString())
        click(table.findViewById(R.id.tv_grid_name))
        val grids = table.findViewById<RecyclerView>(R.id.recycler_view_grid)
        // The grid picker offers "全部网格" first, then one entry per grid.
        passUntil("the grids") { grids.rowTexts(R.id.tv_name) == listOf("全部网格", "三里屯网格", "国贸网格", "朝阳公园网格") }
        click(grids.row("国贸网格")!!)
        // Compared as sets because only the outlets of the chosen grid are asserted, not their
        // order.
        passUntil("国贸's outlets") { rows.rowTexts(R.id.tv_parking_name).toSet() == setOf("国贸商城地下停车场", "建外SOHO停车场") }
        assertEquals("国贸网格", table.findViewById<TextView>(R.id.tv_grid_name).text.toString())
    }
}
