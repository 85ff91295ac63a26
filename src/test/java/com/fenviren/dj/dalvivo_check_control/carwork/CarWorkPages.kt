package com.fenviren.dj.dalvivo_check_control.carwork

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dalvivo.camera.device.CameraDevice
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.camera.view.CameraActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The car page's jobs: the way there from the start, and what their tests share. The screens a job
 * opens are kept as Android keeps them: the one below pauses and stops, and comes back when the top one finishes.
 */
abstract class CarWorkPages : AppTest() {

    /**
     * A picture left set would be what the camera sees in the next test.
     */
    @After
    fun noPicture() = CameraDevice.setPicture(null)

    /** The next activity the app started ([next]), while the app's clock runs on as the user waits. */
    fun <T : Activity> go(cls: Class<T>): T {
        // Only peeks, so the started activity is left for [next] to take.
        passUntil("${cls.simpleName} to start") { shadowOf(app as Application).peekNextStartedActivity() != null }
        return next(cls)
    }

    /** Waits for the app to toast [text]. */
    fun waitToast(text: String) = waitFor("the toast \"$text\" (last: ${toastText()})") { toastText() == text }

    /** Taps a button ([id]) of the dialog on top that has it (TipPopupDialog and its kin), waiting for it. */
    fun confirm(id: Int = R.id.btn_sure) {
        var button: View? = null
        waitFor("a dialog's button (last toast: ${toastText()})") {
            // Takes the newest showing dialog whose button [id] is itself shown. Older dialogs
            // holding the same id are passed over.
            button = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id)?.isShown == true }
                ?.findViewById(id)
            button != null
        }
        click(button!!)
    }

    /** The shown view under [root] whose text is [text]. */
    fun viewWithText(root: View, text: String): View {
        if (root is TextView && root.text.toString() == text && root.isShown) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) {
            // A miss in one child moves on to the next one. The result is the first match in
            // depth-first order, and the throw comes only when every branch misses.
            try { return viewWithText(root.getChildAt(i), text) } catch (e: NoSuchElementException) {}
        }
        throw NoSuchElementException(text)
    }

    /** The shown button of the car page's work list (tv_take_photo) that reads [text]. */
    fun workButton(page: TakingCarActivity, text: String): View {
        val list = page.findViewById<RecyclerView>(R.id.recycler_view_work_status)
        var button: View? = null
        waitFor("the work button $text") {
            // A RecyclerView's children are only its laid-out rows, so rows scrolled out of view
            // are never found.
            button = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_take_photo) }
                .firstOrNull { it.isShown && it.text.toString() == text }
            button != null
        }
        return button!!
    }

    /** What the camera stand-in sees: a QR code holding [text]. */
    fun showQrCode(text: String) {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
        // Pixel i is module (i % width, i / width); for example, with width 400, i = 401 is (1,
        // 1). Set modules are opaque black (-0x1000000) and the rest are opaque white (-1).
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) -0x1000000 else -1 }
        CameraDevice.setPicture(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }

    /** In the camera screen the app opened for a result: takes photos until it hands them back. */
    fun takePhotos(): Activity {
        val camera = go(CameraActivity::class.java)
        val shutter = camera.findViewById<View>(R.id.iv_camera_take_photo)
        // The shutter is disabled while a photo is taken and enabled again for the next one. The
        // loop ends when the camera finishes on its own.
        while (!camera.isFinishing) {
            waitFor("the shutter") { shutter.isEnabled || camera.isFinishing }
            if (camera.isFinishing) break
            clickAgain(shutter) // the shutter ignores a tap within 600 ms of the last
            waitFor("the photo") { !shutter.isEnabled }
            // Each check moves the app's clock on 200 ms, so the photo can complete.
            waitFor("the photo taken") { pass(200); shutter.isEnabled || camera.isFinishing }
        }
        // The screen below, resumed.
        return back()
    }

    /**
     * From the launcher to the car page of [plate] with its work started: the map's search finds the car, its
     * detail page grabs it, the car page starts the work (开始运维).
     */
    fun operatingCarPage(plate: String): TakingCarActivity {
        val main = loginFromStart()
        click(main.findViewById(R.id.tv_search))
        val search = go(SearchActivity::class.java)
        type(search.findViewById(R.id.et_search), plate)
        // No search action is sent here. The clock runs on 1.1 s past the typing before the
        // results are waited for.
        pass(1100)
        val cars = search.findViewById<ViewGroup>(R.id.fl_car)
        waitFor("the search result") { cars.childCount > 0 }
        click(cars.getChildAt(0))
        val detail = go(CarDetailActivity::class.java)
        val grab = detail.findViewById<Button>(R.id.btn_grab_order)
        // The grab button must read grab_order, so the car is free to grab.
        waitFor("the grab button") { grab.isShown && grab.text == detail.getString(R.string.grab_order) }
        click(grab)
        confirm() // the car page's tip before a grab (完成全部工单可得…分, or the clean-work tip)
        val page = go(TakingCarActivity::class.java)
        val take = page.findViewById<Button>(R.id.btn_take_car_big)
        waitFor("the car being taken") { take.isShown }
        // The car page offers a time-slot bonus dispatch first (恭喜获得分时段调度机会~): not now.
        confirm(R.id.btn_cancel)
        click(take)
        confirm() // the finish tip (完成全部工单可得…分)
        val end = page.findViewById<Button>(R.id.btn_take_car)
        // The work has started once the end button reads end_work.
        waitFor("the work started") { end.isShown && end.text == page.getString(R.string.end_work) }
        return page
    }
}
