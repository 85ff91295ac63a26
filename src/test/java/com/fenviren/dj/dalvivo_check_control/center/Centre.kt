package com.fenviren.dj.dalvivo_check_control.center

import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** A phone tall enough that the lists lay out all the rows the tests look at. */
const val TALL = "w360dp-h2000dp"

/** The text of the latest toast: the app's own (ToastUtils) shows it in its view's tv_toast_tip. */
val toast: String?
    get() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_tip)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

/** Opens the main screen's personal centre, as a tap on the head does. */
fun AppTest.openDrawer(main: MainActivity) {
    val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
    if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START)
        settle(600)
    }
    click(main.findViewById(R.id.iv_head))
    settle()
}

/** What the server stand-in was told about the worker of [PHONE]: the position its phone reported. */
fun AppTest.worker(): JSONObject =
    JSONObject(URL(server.baseUrl + "standin/worker?sim=" + AppTest.PHONE).readText()).getJSONObject("result")

/**
 * The stand-in's answer to a request of the worker's, sent as the app sends it (its token, its working city), for
 * what another device of the worker's does or reads.
 */
fun AppTest.answer(path: String, json: String? = null): JSONObject {
    val url = URL(server.baseUrl + path + (if ('?' in path) "&" else "?") + "cityCode=" + PreferencesUtils.cityCode)
    val request = url.openConnection() as HttpURLConnection
    request.setRequestProperty("token", PreferencesUtils.getToken())
    if (json != null) {
        request.doOutput = true
        request.setRequestProperty("Content-Type", "application/json")
        request.outputStream.use { it.write(json.toByteArray()) }
    }
    return JSONObject(request.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
}

/** The texts of [id] in the rows a list shows, top to bottom. */
fun rows(list: RecyclerView, id: Int): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}
