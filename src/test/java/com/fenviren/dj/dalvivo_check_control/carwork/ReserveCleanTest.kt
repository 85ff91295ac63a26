package com.fenviren.dj.dalvivo_check_control.carwork

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.ReserveWorkCleanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The photos of an activity reservation's dispatch cleaning (活动预约 -> 清洁整备拍照). */
class ReserveCleanTest : CarWorkPages() {

    @Test
    fun photographsTheReservedCarsCleaning() {
        val page = operatingCarPage("AF01234")
        click(workButton(page, page.getString(R.string.take_photo)))
        val clean = go(ReserveWorkCleanActivity::class.java)
        val finish = clean.findViewById<View>(R.id.btn_finish_clean)
        // No photo taken yet: the app says so and stays.
        click(finish)
        waitToast("请先完成拍照!")
        val left = clean.findViewById<ImageView>(R.id.iv_left_after)
        click(left)
        assertTrue(takePhotos() === clean)
        settle(1000)
        // A photo retaken but the camera closed without one: its slot is empty again, and finishing asks for it.
        click(left)
        click(go(CameraActivity::class.java).findViewById(R.id.iv_camera_close))
        assertTrue(back() === clean)
        // The emptied slot shows ic_photo again.
        assertEquals(R.mipmap.ic_photo, shadowOf(left.drawable).createdFromResId)
        // Clears the earlier identical toast, so the wait below sees only the new one.
        ShadowToast.reset()
        clickAgain(finish)
        waitToast("请先完成拍照!")
        click(left)
        assertTrue(takePhotos() === clean)
        settle(1000)
        // A photo retaken but the camera left with Back: the photo there was stays.
        click(left)
        go(CameraActivity::class.java)
        // Back from the camera returns with no new photo, and the slot keeps its photo, so
        // finishing succeeds.
        assertTrue(pressBack() === clean)
        clickAgain(finish)
        waitToast("上传成功!")
        waitFor("the screen closed") { clean.isFinishing }
        assertTrue(back() === page)
        // The server took the photos: the car page's 活动预约 row reads done.
        val list = page.findViewById<RecyclerView>(R.id.recycler_view_work_status)
        waitFor("the reservation's task done") {
            (0 until list.childCount).map { list.getChildAt(it) }.any {
                // The row is found by its type and its description together.
                it.findViewById<TextView>(R.id.tv_work_type).text == "活动预约" &&
                    it.findViewById<TextView>(R.id.tv_work_type_desc).text == "已完成"
            }
        }
    }
}
