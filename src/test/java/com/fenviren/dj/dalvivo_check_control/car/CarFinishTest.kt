package com.fenviren.dj.dalvivo_check_control.car

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import com.amap.api.maps.shownMarkers
import com.amap.api.maps.tap
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.reward.view.RewardParkingActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.view.ChangeCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.view.FinishWorkActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.near.view.NearParkingDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.view.ReserveCarActivity
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CallTipsDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.CarDownReasonDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ParkingFloorDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.ShowCarDownReasonsDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.UpDownTipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The return outlet, finishing work, changing car, the time-slot bonus dispatch. */
class CarFinishTest : CarPages() {

    /** The finish page, past the Bluetooth retry tip it shows while no box answers. */
    private fun finishPage(taking: TakingCarActivity, parking: String): FinishWorkActivity {
        press(taking.findViewById(R.id.btn_take_car))
        val finish = next(FinishWorkActivity::class.java)
        waitFor("the car's outlet") { text(finish, R.id.tv_parking_name) == parking }
        settle()
        // The retry tip shows only while no box answers, so it is dismissed only when it is there.
        if (ShadowDialog.getShownDialogs().any { it is TipPopupDialog && it.isShowing }) press(tip().findViewById(R.id.btn_cancel))
        return finish
    }

    /** The car parks on this floor of the outlet. */
    private fun onFloor(floor: String) {
        val floors = shown(ParkingFloorDialog::class.java)
        // Exactly one option of the group must show this floor.
        press(views(floors.findViewById(R.id.rg_floor), floor).single() as RadioButton)
        press(floors.findViewById(R.id.btn_finish_work))
    }

    /** Far from the outlet the server asks whether to return anyway; then up or down. */
    private fun returnAnywayAndShelfUp() {
        returnAnyway()
        press(shown(UpDownTipsDialog::class.java).findViewById(R.id.btn_sure))
    }

    private fun returnAnyway() {
        // The question is recognised by the end of its text, as other tips may be open at the same
        // time.
        val far = { d: android.app.Dialog -> d is TipPopupDialog && d.isShowing && text(d, R.id.tv_tips_content).endsWith("范围内，是否仍然还车？") }
        waitFor("the return-anyway question") { ShadowDialog.getShownDialogs().any(far) }
        // The newest such question is answered if an earlier one is still listed.
        press(ShadowDialog.getShownDialogs().last(far).findViewById(R.id.btn_sure))
    }

    @Test
    fun chooseReturnOutletOnTheMap() {
        val taking = operate("京AD12345")
        // The reward outlet nearest is set as the return point, with its bonus countdown and, once it answers, its spaces.
        passUntil("the return point and its countdown") { text(taking, R.id.tv_near_parking) == "国贸商城地下停车场" && text(taking, R.id.tv_near_parking_space_info).isNotEmpty()
                && taking.findViewById<View>(R.id.ll_bonus_count_down).visibility == View.VISIBLE }
        assertEquals("还车点：", text(taking, R.id.tv_near_parking_tips))
        // The countdown is that outlet's reward window (2½ hours from the start).
        assertTrue(text(taking, R.id.tv_bonus_count_down), text(taking, R.id.tv_bonus_count_down).matches(Regex("02:2\\d:\\d\\d")))

        // This taps another outlet's marker; the return point changes only through its info
        // window.
        tapMap(taking, 39.9321, 116.447)
        passUntil("the outlet's info") { text(taking, R.id.tv_near_parking) == "工体北路停车场" && text(taking, R.id.tv_near_parking_space_info).isNotEmpty() }
        assertEquals("附近：", text(taking, R.id.tv_near_parking_tips))
        tapInfoWindow(taking, "点击设为还车点")
        passUntil("the return point") { text(taking, R.id.tv_near_parking_tips) == "还车点：" && text(taking, R.id.tv_near_parking_space_info).isNotEmpty() }
        // This outlet has 8 spaces and a location age of 0 minutes; the other counts may vary.
        assertTrue(text(taking, R.id.tv_near_parking_space_info), text(taking, R.id.tv_near_parking_space_info).matches(Regex("停车位\\d+/8·超停\\d+/\\d+·定位0分钟前")))
        press(taking.findViewById(R.id.tv_near_parking))
        // The detail page opens for the outlet chosen last.
        assertEquals("P102", next(NearParkingDetailActivity::class.java).intent.getStringExtra("parkingId"))
    }

    /** Finishing at an underground outlet: lock, the floor (which must be chosen), return anyway, shelf up. */
    @Test
    fun finishWorkOnAFloor() {
        val taking = operate("京AD12345")
        passUntil("the return point") { text(taking, R.id.tv_near_parking) == "国贸商城地下停车场" }
        val finish = finishPage(taking, "国贸商城地下停车场")
        assertEquals("完成并锁车", finish.findViewById<android.widget.TextView>(R.id.btn_finish_work).text.toString())
        press(finish.findViewById(R.id.btn_finish_work))
        val floors = shown(ParkingFloorDialog::class.java)
        // Confirming with no floor chosen is refused with a toast.
        press(floors.findViewById(R.id.btn_finish_work))
        assertEquals("请选择停放楼层", toastText())
        press(views(floors.findViewById(R.id.rg_floor), "B2").single() as RadioButton)
        press(floors.findViewById(R.id.btn_finish_work))
        returnAnywayAndShelfUp()
        waitFor("the finish") { finish.isFinishing }
        assertEquals("结束运维成功", toastText())
        assertTrue(taking.isFinishing)
        val car = serverCar("C001")
        // The car now stands at the return outlet, on B2.
        assertEquals(listOf("P103", "B2", "20101"), listOf(car["parkingId"].asString,
            car.getAsJsonObject("carPositionInfo")["parkingFloor"].asString, car["state"].asString))
        assertEquals(0, workStatus("C001"))
    }

    /** A car too low to rent cannot go back on the shelf: the server asks why it comes off; "其他" needs the words. */
    @Test
    fun finishLowCarTakesItDownWithAReason() {
        val (finish, reason) = takeDownReason()
        assertEquals("车辆故障", text(reason, R.id.tv_down_reason))
        // Choosing "其他" shows it as the reason, and the words field must then be filled.
        pickReason(reason, "其他")
        assertEquals("其他", text(reason, R.id.tv_down_reason))
        press(reason.findViewById(R.id.btn_sure))
        // Confirming is refused until words are typed.
        assertEquals("请填写下架原因", toastText())
        type(reason.findViewById(R.id.et_down_desc), "轮胎漏气")
        press(reason.findViewById(R.id.btn_sure))
        // Closing the shelf dialog cleared the "return anyway": the server asks again.
        returnAnyway()
        waitFor("the finish") { finish.isFinishing }
        val car = serverCar("C002")
        assertEquals(listOf("20406", "轮胎漏气"), listOf(car["state"].asString, car["stopReason"].asString))
    }

    /** The low car C002 finished at its outlet, shelved anyway: the take-down reason dialog, on its finish page. */
    private fun takeDownReason(): Pair<FinishWorkActivity, CarDownReasonDialog> {
        val taking = operate("京AD23456")
        passUntil("the return point") { text(taking, R.id.tv_near_parking) == "国贸商城地下停车场" }
        val finish = finishPage(taking, "国贸商城地下停车场")
        press(finish.findViewById(R.id.btn_finish_work))
        onFloor("B1")
        returnAnywayAndShelfUp()
        val reason = shown(CarDownReasonDialog::class.java)
        return finish to reason
    }

    private fun pickReason(reason: CarDownReasonDialog, title: String) {
        press(reason.findViewById(R.id.tv_down_reason))
        press(shown(ShowCarDownReasonsDialog::class.java).findViewById<RecyclerView>(R.id.recycler_view_reasons).row(title)!!)
    }

    /** Words typed for "其他" are dropped when a listed reason is chosen after all. */
    @Test
    fun listedReasonTakesTheCarDownWithoutTheWordsTyped() {
        val (finish, reason) = takeDownReason()
        pickReason(reason, "其他")
        type(reason.findViewById(R.id.et_down_desc), "轮胎漏气")
        // The listed reason replaces "其他" together with its words.
        pickReason(reason, "车辆故障")
        press(reason.findViewById(R.id.btn_sure))
        returnAnyway()
        waitFor("the finish") { finish.isFinishing }
        val car = serverCar("C002")
        assertEquals(listOf("20402", "车辆故障"), listOf(car["state"].asString, car["stopReason"].asString))
    }

    /** A transfer bound elsewhere: the finish page offers another car of the outlet, whose page opens. */
    @Test
    fun changeCarAtTheReturnOutlet() {
        val taking = operate("京AD90123")
        passUntil("the return point") { text(taking, R.id.tv_near_parking) == "国贸商城地下停车场" }
        val finish = finishPage(taking, "国贸商城地下停车场")
        assertEquals("可更换同网点车辆", text(finish, R.id.tv_over_parking_tips))
        press(finish.findViewById(R.id.btn_finish_work))
        val change = next(ChangeCarActivity::class.java)
        val cars = change.findViewById<RecyclerView>(R.id.recycler_view_car)
        // The outlet's cars load after the page opens, so the test waits for the row.
        waitFor("the outlet's cars") { cars.row("京AD67890") != null }
        press(cars.row("京AD67890")!!.findViewById(R.id.btn_change_car))
        onFloor("B1")
        returnAnywayAndShelfUp()
        val next = next(TakingCarActivity::class.java)
        assertEquals("换车结束运维成功", toastText())
        assertEquals("C006", next.intent.getStringExtra("carId"))
        // Both pages of the old car close.
        assertTrue(taking.isFinishing && finish.isFinishing)
        // The old car's work status goes to 0 and the new car's to 1.
        assertEquals(listOf(0, 1), listOf(workStatus("C009"), workStatus("C006")))
        passUntil("the new car's page") { text(next, R.id.tv_title) == "京AD67890· 取车中" }
    }

    /** A reserved car breaks down: its page calls the order's customer, then changes to another car for the order. */
    @Test
    fun reservedCarCallsTheCustomerThenChangesCar() {
        val taking = reservedCarToTake()
        startWork(taking)
        passUntil("the order's tools") { taking.findViewById<View>(R.id.tv_change_car_tips).isShown }
        press(taking.findViewById(R.id.iv_call))
        val call = shown(CallTipsDialog::class.java)
        assertEquals("呼叫用户", text(call, R.id.tv_call_tips))
        press(call.findViewById(R.id.btn_call_user))
        // The call goes to the order's customer's number.
        assertEquals("tel:13900005678", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)

        press(taking.findViewById(R.id.tv_change_car_tips))
        assertEquals("车辆损坏需要换车", text(tip(), R.id.tv_tips_content))
        press(tip().findViewById(R.id.btn_sure))
        val change = next(ReserveCarActivity::class.java)
        assertEquals("换车", text(change, R.id.tv_title))
        val cars = change.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the cars to change to") { cars.row("京AF34567") != null }
        press(cars.row("京AF34567")!!.findViewById(R.id.btn_reserve_car))
        returnAnywayAndShelfUp()
        val next = next(TakingCarActivity::class.java)
        assertEquals("换车成功", toastText())
        assertEquals("C003", next.intent.getStringExtra("carId"))
        assertTrue(taking.isFinishing)
        assertEquals(listOf(0, 1), listOf(workStatus("C007"), workStatus("C003")))
    }

    /** The car list to change to is shown; the server is out of reach when the old car's doors are to close. */
    @Test
    fun changeCarWhoseCommandFailsSaysSo() {
        val taking = reservedCarToTake()
        startWork(taking)
        passUntil("the order's tools") { taking.findViewById<View>(R.id.tv_change_car_tips).isShown }
        press(taking.findViewById(R.id.tv_change_car_tips))
        press(tip().findViewById(R.id.btn_sure))
        val cars = next(ReserveCarActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the cars to change to") { cars.row("京AF34567") != null }
        // The server stops only after the list has loaded, so only the change request fails.
        server.close()
        // Earlier toasts are cleared, so the wait below sees the failure's toast alone.
        ShadowToast.reset()
        press(cars.row("京AF34567")!!.findViewById(R.id.btn_reserve_car))
        waitFor("the failure") { toastText() != null }
        assertEquals("关门断电失败 网络连接异常，请检查网络", toastText())
    }

    /** Taking a car, the page offers the time-slot bonus: the reward outlet chosen becomes the car's return point. */
    @Test
    fun rewardOutletAsReturnPoint() {
        val detail = carDetail("京AD12345")
        press(detail.findViewById(R.id.btn_grab_order))
        press(tip().findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        passUntil("the bonus offer") { ShadowDialog.getShownDialogs().any { it is TipPopupDialog && it.isShowing } }
        assertEquals("恭喜获得分时段调度机会~", text(tip(), R.id.tv_tips_content))
        press(tip().findViewById(R.id.btn_sure))
        val reward = next(RewardParkingActivity::class.java)
        passUntil("the nearest reward outlet") { text(reward, R.id.tv_parking_name).isNotEmpty() }
        val outlet = text(reward, R.id.tv_parking_name)
        // Another outlet tapped, then the nearest again: the first one tapped still bears its icon.
        fun marker(id: String) = reward.mAMap.shownMarkers().single { it.options.zIndex == 12f && it.title.contains("\"parkingId\":\"$id\"") }
        val other = marker("P105")
        reward.mAMap.tap(other)
        // The first tap's work finishes before the second tap.
        settle()
        reward.mAMap.tap(marker("P103"))
        passUntil("the nearest outlet again") { reward.findViewById<View>(R.id.ll_reward_parking).isShown && text(reward, R.id.tv_parking_name) == outlet }
        // The first marker's icon bitmap must survive another marker being chosen.
        assertFalse("the first outlet tapped lost its icon", other.options.icon!!.bitmap.isRecycled)
        assertEquals("奖励还车点，此处还车可得5.0工分奖励", text(reward, R.id.tv_reward_tips))
        press(reward.findViewById(R.id.btn_set_return_parking))
        waitFor("the dispatch") { reward.isFinishing }
        // The car page comes back on top.
        back()
        val task = serverCar("C001").getAsJsonArray("carLastTaskInfoResponseList").map { it.asJsonObject }
            .single { it["childTaskType"].asString == "02-05" }
        // The car has a single return outlet, and it is the one chosen.
        assertEquals(outlet, serverCar("C001").getAsJsonArray("parkingDetailResponseList").single().asJsonObject["parkingName"].asString)
        assertEquals(5.0, task["score"].asDouble, 0.0)
    }
}
