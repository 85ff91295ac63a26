/*
 * Drives the app from login through the map home's search box into the search, nearby-car,
 * nearby-outlet and grid pages, and checks each page's lists against the test server's answers.
 * Every test starts with loginFromStart, and most then open the search page through searchFromMap.
 * Each step opens the next page with a tap and fetches it with next, so the order of taps decides
 * which activity next must find. The tests wait on each list until its adapter reaches a fixed
 * count, because rows appear only after the request behind the page returns. Filter and rule
 * dialogs are read through ShadowDialog's latest dialog right after the tap that shows them.
 */
package com.fenviren.dj.dalvivo_check_control.map

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view.GridListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.view.LimitCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearCarListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingOrderActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.SearchNearParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Searching and what is near: cars and outlets by plate or name, nearby cars and outlets, restricted cars. */
class NearbyTest : AppTest() {

    /**
     * Returns the main activity as well as the search page, so tests can later check that backing
     * out or picking an outlet lands on that same main screen and its map fragment.
     */
    private fun searchFromMap(): Pair<MainActivity, SearchActivity> {
        val main = loginFromStart()
        click(main.findViewById(R.id.tv_search))
        return main to next(SearchActivity::class.java)
    }

    /**
     * Gives the page a second after typing, so any search the typing starts has been sent before
     * the test reads the lists.
     */
    private fun SearchActivity.key(text: String) {
        type(findViewById(R.id.et_search), text)
        pass(1000)
    }

    @Test
    fun searchCarsAndOutletsWithHistory() {
        // The first search puts its picked plate into the history, which the second visit to the
        // search page then shows as its only tag.
        val (main, search) = searchFromMap()
        search.key("京AF3")
        val cars = search.findViewById<TagFlowLayout>(R.id.fl_car)
        waitFor("the cars found") { cars.childCount == 1 }
        // tag() returns the flow-layout child whose text equals the full plate; first throws if no
        // tag matches, which fails the test.
        click(cars.tag("京AF34567"))
        // The car has work but nobody on it: the server's jumpPage opens the car's condition page.
        val detail = next(CarDetailActivity::class.java)
        // The detail page is checked through the extras it was started with, so C003 here comes
        // from the search answer and not from the screen.
        assertEquals("C003", detail.intent.getStringExtra("carId"))
        assertEquals("京AF34567", detail.intent.getStringExtra("plateNumber"))

        // The identity check (===) requires backing out of the detail to reach the very same main
        // activity, not a new one.
        assertTrue(pressBack() === main)
        clickAgain(main.findViewById(R.id.tv_search))
        val again = next(SearchActivity::class.java)
        val history = again.findViewById<TagFlowLayout>(R.id.fl_history)
        waitFor("the history") { history.childCount == 1 }
        // Only the picked plate is in the history, not the typed key 京AF3.
        assertEquals(listOf("京AF34567"), history.texts())
        again.key("工体北")
        val outlets = again.findViewById<TagFlowLayout>(R.id.fl_parking)
        waitFor("the outlets found") { outlets.childCount == 1 }
        click(outlets.tag("工体北路停车场"))
        // The map goes to the outlet and opens it.
        val map = main.mMapFragment!!
        waitFor("the outlet on the map") { map.view!!.findViewById<TextView>(R.id.tv_parking_name).text.toString() == "工体北路停车场" }
        assertTrue(again.isFinishing)
    }

    @Test
    fun searchNeedsTwoCharactersAndSaysWhenNothingIsFound() {
        val (_, search) = searchFromMap()
        // With the key 京A the history block stays visible, so no result list has replaced it.
        search.key("京A")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_history).visibility)
        // A plate the server does not know: the empty-answer view shows and the scroll area for
        // cars and outlets is hidden.
        search.key("沪B99")
        waitFor("the empty answer") { search.findViewById<View>(R.id.tv_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, search.findViewById<View>(R.id.ns_car_parking).visibility)
        // Clearing the key brings the history back.
        search.key("")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_history).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.tv_no_data).visibility)
        // 限行车辆 lists the grids whose restricted cars a tap opens, as the Tools item does.
        click(search.findViewById(R.id.tv_limit_car))
        // The grid list holds three grids from the server; picking one by its name opens its
        // restricted cars, the same path restrictedCarsOfAGrid takes from the Tools tab.
        val grids = next(GridListActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view_grid)
        waitFor("the grids") { grids.adapter!!.itemCount == 3 }
        click(grids.row("三里屯网格")!!)
        next(LimitCarActivity::class.java)
    }

    @Test
    fun nearbyCarsFilteredByEnergy() {
        val (_, search) = searchFromMap()
        click(search.findViewById(R.id.tv_near_car))
        val near = next(NearCarListActivity::class.java)
        val list = near.findViewById<RecyclerView>(R.id.recycler_view)
        // 11 nearby cars in all; unticking cb_oil_car and confirming leaves 7, so 4 of the 11 are
        // filtered out as oil cars.
        waitFor("the nearby cars") { list.adapter!!.itemCount == 11 }
        click(near.findViewById(R.id.tv_transfer))
        val filter = ShadowDialog.getLatestDialog()
        click(filter.findViewById(R.id.cb_oil_car))
        click(filter.findViewById(R.id.btn_sure))
        waitFor("the electric cars") { list.adapter!!.itemCount == 7 }
        // Both lists are sorted, so only the set of plates is checked, not the order the server
        // returns them in.
        assertEquals(listOf("京AD12345", "京AD23456", "京AD45678", "京AD67890", "京AD78901", "京AD90123", "京AD11223").sorted(),
            list.rowTexts(R.id.tv_plate_num).sorted())
        click(list.row("京AD23456")!!)
        // A nearby car opens the same detail page as a search result does, keyed by carId.
        assertEquals("C002", next(CarDetailActivity::class.java).intent.getStringExtra("carId"))
    }

    @Test
    fun nearbyCarFilterKeepsOneEnergyChosen() {
        val (_, search) = searchFromMap()
        click(search.findViewById(R.id.tv_near_car))
        val near = next(NearCarListActivity::class.java)
        click(near.findViewById(R.id.tv_transfer))
        val filter = ShadowDialog.getLatestDialog()
        val oil = filter.findViewById<View>(R.id.cb_oil_car)
        val electric = filter.findViewById<View>(R.id.cb_electricity_car)
        // The dialog opens with both energies chosen; the first tap below unchooses oil, which
        // leaves electric as the only one.
        assertTrue(oil.isSelected && electric.isSelected)
        click(oil)
        click(electric)
        // The last one chosen cannot be unchosen.
        assertEquals(false, oil.isSelected)
        assertEquals(true, electric.isSelected)
    }

    @Test
    fun nearbyOutletsCollectDetailOrdersAndSearch() {
        val (main, search) = searchFromMap()
        click(search.findViewById(R.id.tv_near_parking))
        val near = next(NearParkingListActivity::class.java)
        val list = near.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the nearby outlets") { list.adapter!!.itemCount == 6 }
        // Only the first row's name is checked; the order of the other five is not.
        assertEquals("工体北路停车场", list.rowTexts(R.id.tv_parking_name).first())
        val collect = list.row("团结湖停车场")!!.findViewById<TextView>(R.id.btn_collect)
        assertEquals("收藏", collect.text.toString())
        click(collect)
        waitFor("the collect answer") { toastText() == "收藏成功" }
        // The row is looked up again after the toast instead of reading collect, so the check
        // holds even if the list has rebound its rows.
        assertEquals("取消收藏", list.row("团结湖停车场")!!.findViewById<TextView>(R.id.btn_collect).text.toString())

        click(list.row("团结湖停车场")!!)
        val detail = next(NearParkingDetailActivity::class.java)
        waitFor("the outlet") { detail.findViewById<TextView>(R.id.tv_parking_name).text.toString() == "团结湖停车场" }
        // The collected state carries over to the outlet's detail page.
        assertEquals("取消收藏", detail.findViewById<TextView>(R.id.tv_collect).text.toString())
        // tv_transfer on this detail page opens the order statistics, while on the nearby list
        // below the same id opens the outlet search.
        click(detail.findViewById(R.id.tv_transfer))
        val orders = next(NearParkingOrderActivity::class.java)
        val cells = orders.findViewById<RecyclerView>(R.id.recycler_view_info_list)
        waitFor("the order statistics") { cells.adapter!!.itemCount == 9 }
        // Labelled by position: an order period shows pick-ups and returns, the last entry a rate alone.
        val week = cells.row("近7日订单")!!
        assertEquals(listOf("取车", "75.0", "还车", "63.0"),
            listOf(R.id.tv_desc_one, R.id.tv_desc_one_value, R.id.tv_desc_two, R.id.tv_desc_two_value).map { week.findViewById<TextView>(it).text.toString() })
        val rate = cells.row("订单返回率")!!
        // The label and its value sit in two views; the test joins them with a space, so the cell
        // reads 占比 and 92%.
        assertEquals("占比 92%", rate.findViewById<TextView>(R.id.tv_desc_one).text.toString() + " " + rate.findViewById<TextView>(R.id.tv_desc_one_value).text)
        // A rate cell has no second pair, so its second label is hidden rather than left empty.
        assertEquals(View.GONE, rate.findViewById<View>(R.id.tv_desc_two).visibility)

        // Two backs leave the order statistics and the outlet detail, returning to the nearby
        // outlet list held in near.
        repeat(2) { pressBack() }
        click(near.findViewById(R.id.tv_transfer))
        val find = next(SearchNearParkingActivity::class.java)
        type(find.findViewById(R.id.et_parking_name), "国贸")
        pass(1000)
        val found = find.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the outlets found") { found.adapter!!.itemCount == 1 }
        click(found.row("国贸商城地下停车场")!!)
        // Only 国贸商城地下停车场 matches 国贸; its detail page is started with parkingId P103.
        assertEquals("P103", next(NearParkingDetailActivity::class.java).intent.getStringExtra("parkingId"))
    }

    @Test
    fun restrictedCarsOfAGrid() {
        val main = loginFromStart()
        click(main.findViewById(R.id.ll_tools))
        val tools = main.mToolsFragment!!.view!!.findViewById<RecyclerView>(R.id.recycler_view_tools)
        waitFor("the tools") { tools.childCount > 0 }
        // Picks the laid-out child bound to adapter position 0, the first Tools item, which opens
        // the grid list.
        click((0 until tools.childCount).map { tools.getChildAt(it) }.first { tools.getChildAdapterPosition(it) == 0 })
        val grids = next(GridListActivity::class.java)
        val gridList = grids.findViewById<RecyclerView>(R.id.recycler_view_grid)
        waitFor("the grids") { gridList.adapter!!.itemCount == 3 }
        click(gridList.row("三里屯网格")!!)
        val limit = next(LimitCarActivity::class.java)
        val cars = limit.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the restricted cars") { cars.adapter!!.itemCount == 2 }
        // Both of the grid's two restricted cars are listed at first, and 京AD12345 carries the
        // 明日限行 tag.
        assertEquals("明日限行", cars.row("京AD12345")!!.findViewById<TextView>(R.id.tv_limit_tag).text.toString())
        click(limit.findViewById(R.id.tv_transfer))
        val rule = ShadowDialog.getLatestDialog()
        // Tapping 明日限行 in the rule dialog unchooses it, leaving 今日限行.
        click(rule.findViewById(R.id.tv_limit_tomorrow))
        // Only 今日限行 stays chosen, and it is drawn so.
        assertNotEquals(fill(rule.findViewById(R.id.tv_limit_today)), fill(rule.findViewById(R.id.tv_limit_tomorrow)))
        click(rule.findViewById(R.id.btn_sure))
        // With only today's rule, one car remains. Its row opens the outlet detail for P102, not
        // the car page.
        waitFor("the cars restricted today") { cars.adapter!!.itemCount == 1 }
        click(cars.row("京AF34567")!!)
        assertEquals("P102", next(NearParkingDetailActivity::class.java).intent.getStringExtra("parkingId"))
    }
}
