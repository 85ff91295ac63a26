/*
 * Checks the feedback web page. A shadow WebView records what the page is posted, so the test can
 * read the URL and form body. The page's file input is driven through the chrome client's file
 * chooser, which starts the camera for a result. The test writes a large photo where the camera
 * intent points and expects a smaller file handed back, or null when the camera is cancelled.
 */
package com.fenviren.dj.dalvivo_check_control.center

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.view.FeedbackH5Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

/** The web view keeps what a page was posted (Robolectric's renders nothing and keeps no post). */
@Implements(WebView::class)
class PostedWebView : ShadowWebView() {
    var postedUrl: String? = null
    var postedData: String? = null

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        postedUrl = url
        // Decodes the posted bytes with the platform's default charset so the body can be compared
        // as text.
        postedData = String(postData)
    }
}

/** Send feedback, the page posted the worker's name and phone, a photo taken for it and compressed. */
@Config(shadows = [PostedWebView::class])
class FeedbackTest : AppTest() {

    /**
     * Logs in, waits for the drawer's centre to show the worker's name, then opens feedback from
     * the drawer.
     */
    private fun feedbackPage(): FeedbackH5Activity {
        val main = loginFromStart()
        openDrawer(main)
        waitFor("the worker's centre") { main.findViewById<TextView>(R.id.tv_user_name).text.toString() == "张伟" }
        click(main.findViewById(R.id.tv_feed_back))
        return next(FeedbackH5Activity::class.java)
    }

    /** The page's file input, as the web view hands it to the app; what the app answers is kept in [chosen]. */
    private var chosen: Array<Uri>? = arrayOf()

    /**
     * Calls onShowFileChooser with a callback that stores the page's answer in chosen. Returns the
     * intent the app started for a result, which must be an image capture.
     */
    private fun pickPhoto(page: FeedbackH5Activity): Intent {
        val web = page.findViewById<WebView>(R.id.web_view)
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { chosen = it }, null)
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        return camera.intent
    }

    @Test
    fun sendFeedbackWithAPhoto() {
        val page = feedbackPage()
        val web = Shadow.extract<PostedWebView>(page.findViewById(R.id.web_view))
        assertEquals("https://support.qq.com/product/61858", web.postedUrl)
        assertTrue(web.postedData!!.startsWith("nickname=张伟&"))
        assertTrue(web.postedData!!.endsWith("&openid=13800001234"))
        // The camera app writes its photo where the app asked, a large one.
        val camera = pickPhoto(page)
        // Noise from a fixed seed makes a photo that compresses poorly as JPEG and is the same in
        // every run.
        val photo = BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB)
        val random = Random(7)
        for (x in 0 until 2000) for (y in 0 until 1500) photo.setRGB(x, y, random.nextInt())
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes into the URI the app passed as EXTRA_OUTPUT; the result data below is null, so
        // the app must read the photo from there.
        app.contentResolver.openOutputStream(output)!!.use { ImageIO.write(photo, "jpg", it) }
        val taken = app.contentResolver.openFileDescriptor(output, "r")!!.use { it.statSize }
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        waitFor("the compressed photo") { chosen?.size == 1 }
        val sent = File(chosen!![0].path!!)
        // The file handed to the page must be non-empty and smaller than the photo written.
        assertTrue(sent.length() in 1 until taken)
    }

    @Test
    fun aCancelledPhotoAnswersThePageWithNone() {
        val page = feedbackPage()
        val camera = pickPhoto(page)
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null)
        // chosen starts as an empty array, so null here shows the callback was answered with null.
        assertNull(chosen)
    }
}
