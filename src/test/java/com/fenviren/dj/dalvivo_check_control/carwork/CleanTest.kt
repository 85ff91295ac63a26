/*
 * Drives the clean work from an operating car's page through its before and after photo pages. It
 * then checks that the car page's work list shows the clean finished. One test walks the whole
 * flow: a refused upload, a before photo, two round trips back to the before page, an after photo
 * and the finish.
 */
package com.fenviren.dj.dalvivo_check_control.carwork

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.view.CleanActivity
import org.junit.Assert.assertTrue
import org.junit.Test

/** The clean task, photographed before and after. */
class CleanTest : CarWorkPages() {

    @Test
    fun photographsBeforeAndAfterCleaning() {
        val page = operatingCarPage("AD12345")
        click(workButton(page, page.getString(R.string.take_photo)))
        val clean = go(CleanActivity::class.java)
        val upload = clean.findViewById<View>(R.id.btn_upload)
        waitFor("the before page") { upload.isShown }
        // Not every photo taken yet: the app says so and stays.
        click(upload)
        waitToast("拍摄全部照片才可完成工单～")
        click(clean.findViewById(R.id.iv_left_before))
        // The identity check asserts that after the photo the foreground screen is this same clean
        // activity, not a new one.
        assertTrue(takePhotos() === clean)
        settle(1000)
        clickAgain(upload)
        waitFor("the after page") { clean.findViewById<View>(R.id.btn_finish_clean)?.isShown == true }
        // Back on the before page and through it again, one after page opens: one tap back leaves it.
        repeat(2) {
            clickAgain(clean.findViewById(R.id.iv_back))
            waitFor("the before page") { clean.findViewById<View>(R.id.btn_upload)?.isShown == true }
            settle(1000)
            clickAgain(clean.findViewById(R.id.btn_upload))
            waitFor("the after page") { clean.findViewById<View>(R.id.btn_finish_clean)?.isShown == true }
        }
        click(clean.findViewById(R.id.iv_left_after))
        assertTrue(takePhotos() === clean)
        settle(1000)
        clickAgain(clean.findViewById(R.id.btn_finish_clean))
        waitFor("the clean finished") { clean.isFinishing }
        // back() landing on the car page shows the two round trips left no extra clean screen on
        // the stack.
        assertTrue(back() === page)
        val list = page.findViewById<RecyclerView>(R.id.recycler_view_work_status)
        // Only laid-out children are read, and any visible status reading done is enough.
        waitFor("the clean task finished") {
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.tv_work_type_status).run { isShown && text == "已完成" } }
        }
    }
}
