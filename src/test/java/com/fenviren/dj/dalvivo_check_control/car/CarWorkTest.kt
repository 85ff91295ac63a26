package com.fenviren.dj.dalvivo_check_control.car

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.clj.fastble.box.CarBox
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ReserveReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Taking a car (route, navigation, cancelling), operating it over Bluetooth and the network, starting work. */
class CarWorkTest : CarPages() {

    @After
    fun noBoxes() = CarBox.removeAll()

    private fun bluetooth(on: Boolean) = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)

    @Test
    fun takeCarNavigateThenCancel() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        val taking = grab("京AD12345")
        assertEquals("三里屯太古里停车场", text(taking, R.id.tv_parking_name))
        press(taking.findViewById(R.id.btn_open_nav))
        val nav = shown(NavigationDialog::class.java)
        press(nav.findViewById(R.id.tv_nav_gd))
        val route = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.autonavi.minimap", route.`package`)
        assertTrue(route.dataString, route.dataString!!.startsWith("androidamap://route?") &&
            route.dataString!!.contains("dlat=39.9335&dlon=116.454&dname=三里屯太古里停车场"))

        assertEquals("取消预约", text(taking, R.id.tv_transfer))
        press(taking.findViewById(R.id.tv_transfer))
        assertEquals("是否取消车辆京AD12345预约", text(tip(), R.id.tv_tips_content))
        press(tip().findViewById(R.id.btn_sure))
        waitFor("the cancel") { taking.isFinishing }
        assertEquals("取消成功", toastText())
        assertEquals(0, workStatus("C001"))
    }

    /** A car reserved for a customer's order is given up only with a reason, which must be filled in. */
    @Test
    fun cancelReservedCarAsksForAReason() {
        val taking = reservedCarToTake()
        press(taking.findViewById(R.id.tv_transfer))
        press(tip().findViewById(R.id.btn_sure))
        val reason = shown(ReserveReasonDialog::class.java)
        assertEquals("取消会被扣分，请填写取消原因", text(reason, R.id.tv_tips))
        press(reason.findViewById(R.id.btn_sure))
        assertEquals("请填写结束原因", toastText())
        assertEquals(1, workStatus("C007"))

        type(reason.findViewById(R.id.et_reason), "客户改约")
        press(reason.findViewById(R.id.btn_sure))
        waitFor("the cancel") { taking.isFinishing }
        assertEquals("取消成功", toastText())
        assertEquals(0, workStatus("C007"))
    }

    /** The box answers over Bluetooth with the key slice the server hands out; its door and power follow the buttons. */
    @Test
    fun operateOverBluetooth() {
        bluetooth(true)
        val secret = Gson().fromJson(File("stubs/server/fleet.json").readText(), JsonObject::class.java)["bleKey"].asString
        val box = CarBox.place("A4:C1:38:E2:0F:13", secret)
        val taking = grab("京AF34567")
        val icon = taking.findViewById<ImageView>(R.id.iv_ble_tooth)
        // The page connects on opening; its key check ends before work starts and connects again.
        passUntil("the box's key check on opening") { icon.background?.let { shadowOf(it).createdFromResId } == R.mipmap.ic_ble_connect }
        settle()
        press(taking.findViewById(R.id.btn_unlock))
        assertEquals("请先取车!", toastText())
        startWork(taking)
        passUntil("the box's key check") { shadowOf(icon.background).createdFromResId == R.mipmap.ic_ble_connect }
        // The page connected on opening and again once work started: the key asked for last is checked
        // (its slice comes from the server, on a real thread).
        pass(1000)
        settle(1500)

        press(taking.findViewById(R.id.btn_unlock))
        passUntil("the box's answer") { box.isDoorOpen && box.isPowerOn }
        assertEquals("指令发送成功", toastText())
        press(taking.findViewById(R.id.btn_lock))
        passUntil("the box's answer") { !box.isDoorOpen && !box.isPowerOn }
        waitFor("the report") { controlLog("C003").first() == "蓝牙 9" }
    }

    /** A box that refuses the key the server handed out leaves the car unconnected. */
    @Test
    fun boxRefusingTheKeyIsNotConnected() {
        bluetooth(true)
        CarBox.place("A4:C1:38:E2:0F:13", "another box's secret, not the server's")
        val icon = grab("京AF34567").findViewById<ImageView>(R.id.iv_ble_tooth)
        passUntil("the box's key check") { icon.background?.let { shadowOf(it).createdFromResId } == R.mipmap.ic_ble_unconnect }
    }

    /** With Bluetooth off and no box in reach the commands go through the server. */
    @Test
    fun operateOverNetwork() {
        bluetooth(false)
        val taking = operate("京AD12345")
        press(taking.findViewById(R.id.iv_sound))
        waitFor("the command") { toastText() == "指令发送成功" }
        press(taking.findViewById(R.id.btn_unlock))
        waitFor("the command") { controlLog("C001").first() == "网络 openDoorAndPowerOn" }
        assertEquals(listOf("网络 openDoorAndPowerOn", "网络 findCar"), controlLog("C001").take(2))
        assertEquals(View.VISIBLE, taking.findViewById<View>(R.id.iv_ble_tooth).visibility)
    }

    /** An assigned transfer: the outlet chosen on grabbing is where it ends; starting work lists them all again. */
    @Test
    fun startWorkWithAssignedTransferOutlets() {
        val detail = carDetail("京AD11223")
        press(detail.findViewById(R.id.btn_grab_order))
        val chooser = tip()
        assertEquals("该车需被调度到以下网点之一才可结束运维：", text(chooser, R.id.tv_tips_content))
        press(chooser.findViewById<RecyclerView>(R.id.recycler_view_parking).row("工体北路停车场")!!.findViewById(R.id.tv_msg_status))
        press(chooser.findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        passUntil("the car to take") { text(taking, R.id.tv_title).endsWith("取车中") }
        if (ShadowDialog.getShownDialogs().any { it is TipPopupDialog && it.isShowing }) press(tip().findViewById(R.id.btn_cancel))

        press(taking.findViewById(R.id.btn_take_car_big))
        val picker = tip()
        assertEquals("该车需被调度到以下网点之一才可结束运维：", text(picker, R.id.tv_tips_content))
        waitFor("the outlets to end at") { picker.findViewById<RecyclerView>(R.id.recycler_view_parking).row("三里屯太古里停车场") != null }
        press(picker.findViewById(R.id.btn_sure))
        passUntil("work to start") { text(taking, R.id.tv_title).endsWith("运维中") }
        assertEquals("运维成功", toastText())
        assertEquals(2, workStatus("C011"))
        val transfer = serverCar("C011").getAsJsonArray("carLastTaskInfoResponseList").single().asJsonObject
        assertEquals("02-01" to "P102", transfer["childTaskType"].asString to transfer["parkingId"].asString)
    }
}
