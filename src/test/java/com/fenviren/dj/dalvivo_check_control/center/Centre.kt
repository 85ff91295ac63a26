package com.fenviren.dj.dalvivo_check_control.center

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import org.json.JSONObject
import java.net.URL

/** A phone tall enough that the lists lay out all the rows the tests look at. */
const val TALL = "w360dp-h2000dp"

/** Opens the main screen's personal centre, as a tap on the head does. */
fun AppTest.openDrawer(main: MainActivity) {
    val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
    // A drawer left open is first closed, with time to close, so the tap on the head opens it
    // again.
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
