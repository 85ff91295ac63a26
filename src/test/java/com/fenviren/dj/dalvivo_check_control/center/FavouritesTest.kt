/*
 * Drives one end-to-end favourites flow. It logs in, reaches the near-outlets list through the
 * search screen, adds one outlet from its row and another from its detail page, then goes back to
 * the main screen and opens the favourites list from the drawer. There the work-type filter
 * narrows the two favourites to one, reset brings both back, and removing a row leaves only the
 * other.
 */
package com.fenviren.dj.dalvivo_check_control.center

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.collect.view.CollectListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingListActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Favourite outlets, added from the near outlets and an outlet's page, filtered by work, removed. */
@Config(qualifiers = TALL)
class FavouritesTest : AppTest() {

    /**
     * Waits until the latest toast shows text, then clears the toast record so a later identical
     * toast is not matched by this one.
     */
    private fun toasted(text: String) {
        waitFor(text) { toastText() == text }
        ShadowToast.reset()
    }

    @Test
    fun addFilterAndRemoveFavouriteOutlets() {
        val main = loginFromStart()
        click(main.findViewById(R.id.tv_search))
        click(next(SearchActivity::class.java).findViewById(R.id.tv_near_parking))
        val near = next(NearParkingListActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the near outlets") { near.rowTexts(R.id.tv_parking_name).containsAll(listOf("工体北路停车场", "三里屯太古里停车场")) }
        // Rows are found by outlet name; the !! fails the test at once if that row is missing.
        click(near.row("工体北路停车场")!!.findViewById(R.id.btn_collect))
        toasted("收藏成功")
        click(near.row("三里屯太古里停车场")!!)
        val star = next(NearParkingDetailActivity::class.java).findViewById<TextView>(R.id.tv_collect)
        // The star is clicked only after its tag holds P101, so the click acts on the loaded
        // outlet.
        waitFor("the outlet's page") { star.tag == "P101" }
        click(star)
        toasted("收藏成功")
        assertTrue(star.isSelected)
        // Back to the main screen, through the outlets and the search.
        repeat(3) { pressBack() }
        openDrawer(main)
        // The centre's entry (the map page's outlet card has a tv_collect too).
        click((main.findViewById<View>(R.id.tv_setting).parent as View).findViewById(R.id.tv_collect))
        val favourites = next(CollectListActivity::class.java)
        val list = favourites.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the favourites") { list.childCount == 2 }
        assertEquals(setOf("工体北路停车场", "三里屯太古里停车场"), list.rowTexts(R.id.tv_parking_name).toSet())
        // Only outlets with cleaning work: 三里屯 has a car to clean, 工体北路 has none.
        click(favourites.findViewById(R.id.tv_transfer))
        val tags = favourites.findViewById<ViewGroup>(R.id.fl_work_type)
        // Picks, among fl_work_type's children, the tag whose text is 清洁; first throws if no such
        // tag exists.
        click((0 until tags.childCount).map { tags.getChildAt(it) as TextView }.first { it.text.toString() == "清洁" })
        waitFor("the outlets to clean") { list.childCount == 1 }
        assertEquals(listOf("三里屯太古里停车场"), list.rowTexts(R.id.tv_parking_name))
        // Reset clears the work filter, so both favourites must come back.
        click(favourites.findViewById(R.id.tv_reset))
        waitFor("all favourites") { list.childCount == 2 }
        click(list.row("工体北路停车场")!!.findViewById(R.id.tv_collect))
        toasted("取消收藏成功")
        // Compared as a list, so the remaining outlet must be the only row.
        waitFor("the row removed") { list.rowTexts(R.id.tv_parking_name) == listOf("三里屯太古里停车场") }
    }
}
