/*
 * Tests the personal centre in the main screen's drawer; each test logs in from the start, and
 * most wait in centre() until the worker's name shows. Figures that depend on the day are not
 * fixed in the test but compared with what answer() returns for the same request. The tests cover
 * the profile and counters, the bottom tabs the config enables, clocking in and out with its
 * timer, switching city, and the finished-work, points and leaderboard screens. The tall-screen
 * qualifier keeps every checked row laid out, since rows are read from the recycler's children.
 */
package com.fenviren.dj.dalvivo_check_control.center

import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.view.FinishDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.point.view.PointActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.point.view.PointRuleActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.rank.view.RankActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.GrabFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.view.CityActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The personal centre (profile, counters, config, clocking, city) and the screens it opens. */
@Config(qualifiers = TALL)
class CentreTest : AppTest() {

    /**
     * Reads a view's text as a String so it compares equal to literals.
     */
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Which of the map, dispatch and tools pages are shown. */
    private fun pages(main: MainActivity): List<Boolean> {
        // fl_content's children are taken in order as map, dispatch and tools; the lists asserted
        // below depend on that order.
        val content = main.findViewById<ViewGroup>(R.id.fl_content)
        return (0 until content.childCount).map { content.getChildAt(it).visibility == View.VISIBLE }
    }

    private fun centre(): MainActivity {
        val main = loginFromStart()
        openDrawer(main)
        // The name appears only once the centre's data has loaded, so this wait gates every later
        // read.
        waitFor("the worker's centre") { text(main, R.id.tv_user_name) == "张伟" }
        return main
    }

    @Test
    fun profileCountersAndConfig() {
        val main = centre()
        // The phone number shows masked down to its last four digits.
        assertEquals("**1234", text(main, R.id.tv_user_phone))
        assertEquals("运维专员", text(main, R.id.tv_user_job))
        assertEquals("三里屯网格", text(main, R.id.tv_work_area))
        assertEquals("北京市", text(main, R.id.tv_work_city))
        assertEquals("0", text(main, R.id.tv_today_work_num))
        assertEquals("0.0", text(main, R.id.tv_today_work_rank))
        val info = answer("user/getPersonalCenterInfo").getJSONObject("result")
        // The month figures are read from user/getPersonalCenterInfo at run time rather than
        // fixed.
        assertEquals("${info.getInt("monthCount")}", text(main, R.id.tv_month_work_num))
        assertEquals("${info.getDouble("monthPoint")}", text(main, R.id.tv_month_work_rank))
        // The config lets this worker switch to the scheduling map; the three tabs show their pages.
        waitFor("the config") { main.findViewById<View>(R.id.iv_exchange).visibility == View.VISIBLE }
        val header = main.findViewById<CardView>(R.id.card_view_header)
        click(main.findViewById(R.id.ll_transfer_work))
        assertTrue(main.findViewById<View>(R.id.tv_transfer_work).isSelected)
        // With dispatch selected, only the second page is visible and the header card is hidden;
        // the map tab later restores the header.
        assertEquals(listOf(false, true, false), pages(main))
        assertEquals(View.GONE, header.visibility)
        click(main.findViewById(R.id.ll_tools))
        assertTrue(main.findViewById<View>(R.id.tv_tools).isSelected)
        assertEquals(listOf(false, false, true), pages(main))
        click(main.findViewById(R.id.ll_map))
        assertTrue(main.findViewById<View>(R.id.tv_map).isSelected)
        assertEquals(listOf(true, false, false), pages(main))
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals("地图", text(main, R.id.tv_map))
    }

    @Test
    fun aCleaningSupplierHasNoDispatchOrToolsTab() {
        // A different account, whose config removes the dispatch and tools tabs and the map
        // switch.
        val main = loginFromStart("13800005678", "975310")
        // Waiting for dispatch to become GONE waits for the config, so the other three checks read
        // a settled state.
        waitFor("the config") { main.findViewById<View>(R.id.ll_transfer_work).visibility == View.GONE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_tools).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.iv_exchange).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_map).visibility)
    }

    /**
     * Taps the clock button, checks the dialog's question and accepts it; the question differs for
     * clock-in and clock-out.
     */
    private fun confirm(main: MainActivity, question: String) {
        click(main.findViewById(R.id.btn_work_up_down))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(question, dialog.findViewById<TextView>(R.id.tv_tips_content).text.toString())
        click(dialog.findViewById<Button>(R.id.btn_sure))
    }

    @Test
    fun clockInAndOutWithTheOnDutyTimer() {
        val main = centre()
        val button = main.findViewById<TextView>(R.id.btn_work_up_down)
        val timer = main.findViewById<TextView>(R.id.tv_work_time)
        confirm(main, "确定要上班打卡吗？")
        waitFor("the clock-in") { button.text.toString() == "下班" }
        assertEquals("打卡成功", toastText())
        assertEquals(View.VISIBLE, timer.visibility)
        // settle and then pass together move at least one second on, so the timer reads between 1
        // and 9 seconds.
        settle(1000)
        pass(1000)
        assertTrue(timer.text.matches(Regex("00:00:0[1-9]")))
        // The server keeps the time: the centre opened again still counts from it.
        openDrawer(main)
        assertTrue(timer.text.matches(Regex("00:00:0[1-9]")))
        assertEquals("下班", button.text.toString())
        settle(600)
        confirm(main, "确定要下班打卡吗？")
        waitFor("the clock-out") { button.text.toString() == "上班" }
        assertEquals(View.GONE, timer.visibility)
    }

    @Test
    fun clockingMistakesAndTheCityWhileOnDuty() {
        val main = centre()
        val button = main.findViewById<TextView>(R.id.btn_work_up_down)
        // Cancelled: nothing is sent, the worker stays off duty.
        click(button)
        click(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel))
        settle()
        assertEquals("上班", button.text.toString())
        // Clocked in from another phone meanwhile: the server refuses and says why.
        answer("work/clickClock")
        settle(600)
        confirm(main, "确定要上班打卡吗？")
        waitFor("the refusal") { toastText() == "您已上班打卡" }
        // The refusal leaves the button unchanged; only reopening the centre reloads the on-duty
        // state.
        assertEquals("上班", button.text.toString())
        openDrawer(main)
        waitFor("the centre again") { button.text.toString() == "下班" }
        // The working city changes only off duty.
        click(main.findViewById(R.id.tv_work_city))
        assertEquals("请先下班打卡再切换城市", toastText())
        // No city screen was queued to start, so the tap was refused outright.
        assertEquals(null, shadowOf(app as android.app.Application).peekNextStartedActivity())
    }

    @Test
    fun switchTheWorkingCity() {
        val main = centre()
        click(main.findViewById(R.id.tv_work_city))
        val city = next(CityActivity::class.java)
        val tags = city.findViewById<ViewGroup>(R.id.fl_city)
        // Exactly two cities must be listed, in this order; the second is tapped.
        assertEquals(listOf("北京市", "上海市"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })
        click(tags.getChildAt(1))
        assertTrue(city.isFinishing)
        back()
        // The new city shows as soon as the city screen returns, and again after the reload below.
        assertEquals("上海市", text(main, R.id.tv_work_city))
        // The centre reloads for the new city, and the app's requests now name it.
        settle()
        assertEquals("上海市", text(main, R.id.tv_work_city))
        assertEquals("上海市", answer("user/getPersonalCenterInfo").getJSONObject("result").getString("cityName"))
        // The dispatch tab's orders to grab, asked again as its tabs are turned, are 上海市's: none of Beijing's.
        click(main.findViewById(R.id.ll_transfer_work))
        val transfer = main.mTransferFragment!!
        val tabs = transfer.view!!.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup
        click(tabs.getChildAt(tabs.childCount - 1))
        click(tabs.getChildAt(0))
        settle()
        // The grab page is found by the tag a fragment pager adapter gives its pages, built from
        // the pager id and an item id equal to the tab's title resource.
        val grab = transfer.childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:${R.string.work_ungrab}") as GrabFragment
        // An empty list shows that none of the first city's orders are left.
        assertEquals(0, grab.view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }

    @Test
    fun finishedWorkTodayAndThisMonth() {
        val main = centre()
        click(main.findViewById(R.id.ll_today_work_num))
        val today = next(FinishDetailActivity::class.java)
        settle()
        assertEquals("今日完成", today.findViewById<TextView>(R.id.tv_title).text.toString())
        // Nothing was finished today, so the list has no rows.
        assertEquals(0, today.findViewById<RecyclerView>(R.id.recycler_view).childCount)
        pressBack()
        click(main.findViewById(R.id.ll_month_work_num))
        val month = next(FinishDetailActivity::class.java)
        val list = month.findViewById<RecyclerView>(R.id.recycler_view)
        val counts = answer("rank/queryMonthTaskTypeCount").getJSONArray("result")
        // The row count must match the month's type counts from rank/queryMonthTaskTypeCount
        // before any row is read.
        waitFor("the month's rows") { list.childCount == counts.length() }
        assertEquals("本月完成", month.findViewById<TextView>(R.id.tv_title).text.toString())
        // Each row's type is the label WorkTypeEnum gives the taskType code, in the response's
        // order; counts read like 3单.
        assertEquals((0 until counts.length()).map { WorkTypeEnum.getTypeValue(counts.getJSONObject(it).getString("taskType")) },
            list.rowTexts(R.id.tv_work_type))
        assertEquals((0 until counts.length()).map { "${counts.getJSONObject(it).getInt("count")}单" },
            list.rowTexts(R.id.tv_finish_work_num))
    }

    @Test
    fun workPointsAndTheirRules() {
        val main = centre()
        click(main.findViewById(R.id.ll_month_work_point))
        val points = next(PointActivity::class.java)
        val list = points.findViewById<RecyclerView>(R.id.recycler_view)
        val added = points.findViewById<TextView>(R.id.tv_added_point)
        val minused = points.findViewById<TextView>(R.id.tv_minused_point)
        val total = answer("point/queryUserPoint", """{"month":true}""").getJSONObject("result")
        // Totals are formatted with the double's toString, such as 12.0, inside the gained and
        // deducted labels.
        waitFor("the month's totals") { added.text.toString() == "获得 ${total.getDouble("addPoint")} 分" }
        assertEquals("扣除 ${total.getDouble("subtractionPoint")} 分", minused.text.toString())
        val all = answer("point/queryPageInfo", """{"month":true}""").getJSONObject("result").getJSONArray("list").length()
        waitFor("the month's points") { list.childCount == all }
        // Gained points only, deducted only, then all again.
        click(added)
        // isNotEmpty stops an empty list from passing, since all() is true when there are no rows.
        waitFor("the gained points") { list.rowTexts(R.id.tv_point).let { r -> r.isNotEmpty() && r.all { it.startsWith("+") } } }
        click(minused)
        waitFor("the deducted points") { list.rowTexts(R.id.tv_point).let { r -> r.isNotEmpty() && r.none { it.startsWith("+") } } }
        // Tapping the deducted filter a second time clears it, so all points show again.
        clickAgain(minused)
        waitFor("all points") { list.childCount == all }
        click(points.findViewById(R.id.btn_view_point_rule))
        val rules = next(PointRuleActivity::class.java)
        val ruleList = rules.findViewById<RecyclerView>(R.id.recycler_view)
        // Seven rules must load; the fourth row's base and limit are checked.
        waitFor("the rules") { ruleList.childCount == 7 }
        assertEquals(listOf("清洁", "加油", "送充电", "Fun调度", "电瓶补电", "救援", "巡检"), ruleList.rowTexts(R.id.tv_work_type))
        assertEquals("6.0分", ruleList.rowTexts(R.id.tv_point_base)[3])
        assertEquals("60.0分", ruleList.rowTexts(R.id.tv_point_limit)[3])
        // Today nothing was done yet.
        repeat(2) { pressBack() }
        click(main.findViewById(R.id.ll_today_work_point))
        val today = next(PointActivity::class.java)
        settle()
        assertEquals("今日积分", today.findViewById<TextView>(R.id.tv_title).text.toString())
        // Today's gained total is 0.0, in the same label format as the month's.
        assertEquals("获得 0.0 分", today.findViewById<TextView>(R.id.tv_added_point).text.toString())
        assertEquals(0, today.findViewById<RecyclerView>(R.id.recycler_view).childCount)
    }

    @Test
    fun theLeaderboardTodayAndThisMonth() {
        val main = centre()
        click(main.findViewById(R.id.tv_leader_board))
        val rank = next(RankActivity::class.java)
        val pager = rank.findViewById<ViewPager>(R.id.view_pager)
        // Pager children are taken by index as the day and month pages, so both must already have
        // been created.
        fun page(i: Int) = pager.getChildAt(i).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("today's board") { page(0).childCount == 5 }
        assertEquals(listOf("王强", "李娜", "刘洋", "张伟", "赵敏"), page(0).rowTexts(R.id.tv_rank_name))
        assertEquals(listOf("5单", "3单", "1单", "0单", "0单"), page(0).rowTexts(R.id.tv_rank_work_num))
        // The tab strip's first child holds the tab views, and its second child is the month tab.
        click((rank.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(1))
        assertEquals(1, pager.currentItem)
        waitFor("this month's board") { page(1).childCount == 5 }
        // This month's counts depend on the day of the month (some of this worker's work was days ago).
        val month = answer("rank/thisMonth").getJSONObject("result").getJSONArray("list")
            .let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
        assertEquals(month.map { it.getString("name") }, page(1).rowTexts(R.id.tv_rank_name))
        assertEquals(month.map { "${it.getInt("count")}单" }, page(1).rowTexts(R.id.tv_rank_work_num))
        // The row the response flags as me must show the same count as the centre's month figure.
        assertEquals("${text(main, R.id.tv_month_work_num)}单", page(1).rowTexts(R.id.tv_rank_work_num)[month.indexOfFirst { it.getBoolean("me") }])
    }
}
