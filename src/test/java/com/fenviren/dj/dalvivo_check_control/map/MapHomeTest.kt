package com.fenviren.dj.dalvivo_check_control.map

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.Rect
import android.content.pm.PackageInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.shownMarkers
import com.amap.api.maps.tap
import com.fenviren.dj.dalvivo_check_control.AppTest
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.map.MarkerViewHolderUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.detail.view.CarDetailActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.map.view.BaseMapFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.map.view.MapFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.view.RoutingTableActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.widget.SwitchView
import com.google.gson.Gson
import com.kernal.plateid.activity.PlateidCameraActivity
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The map home: outlets with work, the scheduling map, grabbing, rescue, bubbles, the plate search. */
class MapHomeTest : AppTest() {

    /**
     * Markers without a title are left out. Each title is a MapParkingBean in JSON.
     */
    private fun MapFragment.beans() = mAMap.shownMarkers().mapNotNull { m ->
        m.title?.let { Gson().fromJson(it, MapParkingBean::class.java) }
    }

    /** [bean]'s marker in [layout], filled by the map's own marker code. */
    private fun marker(bean: MapParkingBean, layout: Int = R.layout.layout_parking_marker, mapType: String? = null): View =
        LayoutInflater.from(app).inflate(layout, null).also { MarkerViewHolderUtils.with().setMarkerInfo(it, bean, mapType = mapType) }

    /** What each outlet's marker reads (the rescue point has no count). */
    private fun MapFragment.labels(): Map<String, String> {
        // In the mMapTypeArray[1] mode the markers are filled in that mode, which gives the
        // scheduling counts instead of the work counts.
        val rowing = mMapType == BaseMapFragment.mMapTypeArray[1]
        // Kind 10 is the rescue point, which has no count to read.
        return beans().filter { it.parkingKind != 10 }.associate { bean ->
            val view = marker(bean, mapType = if (rowing) BaseMapFragment.mMapTypeArray[1] else null)
            bean.parkingId to view.findViewById<TextView>(R.id.tv_work_count).text.toString()
        }
    }

    private fun <T : View> MapFragment.find(id: Int): T = view!!.findViewById(id)

    /**
     * Matches a substring of the marker's Gson title, which relies on Gson writing
     * "parkingId":"id" with no spaces.
     */
    private fun MapFragment.tapMarker(id: String) =
        mAMap.tap(mAMap.shownMarkers().first { it.title?.contains("\"parkingId\":\"$id\"") == true })

    private fun MapFragment.openOutlet(id: String, name: String): RecyclerView {
        tapMarker(id)
        waitFor("outlet $id") { find<TextView>(R.id.tv_parking_name).text.toString() == name }
        // Waits until the outlet's car list has items before handing it back.
        return find<RecyclerView>(R.id.recycler_view_car_list).also { list -> waitFor("its cars") { list.adapter!!.itemCount > 0 } }
    }

    private fun mapHome(): Pair<MainActivity, MapFragment> {
        val main = loginFromStart()
        val map = main.mMapFragment!!
        waitFor("the outlets with work") { map.beans().isNotEmpty() }
        // The login's way back asked for them once: no request of the map's own was cancelled.
        assertFalse(ShadowToast.showedCustomToast("未知错误，请稍后重试", R.id.tv_toast_tip))
        return main to map
    }

    private fun MapFragment.rescuePoints() = beans().filter { it.parkingKind == 10 }.map { it.parkingId }

    /**
     * The work-map counts. A "缺车" prefix comes before the count on some outlets.
     */
    private val workMap = mapOf("P101" to "2", "P102" to "1", "P103" to "缺车2", "P105" to "缺车2", "P106" to "2")

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun outletsWithWorkFilteredByType() {
        val (_, map) = mapHome()
        assertEquals(workMap, map.labels())
        // 国贸商城's yellow marker (a tag to check) holds its tag and, on its one line, the whole count.
        val yellow = marker(map.beans().first { it.parkingId == "P103" }, R.layout.layout_parking_marker_yellow)
        // Rendering the view measures and lays it out, so count.layout exists for the check below.
        BitmapDescriptorFactory.fromView(yellow)
        val count = yellow.findViewById<TextView>(R.id.tv_work_count)
        assertEquals(View.VISIBLE, yellow.findViewById<View>(R.id.iv_parking_tag).visibility)
        // The first line's end lies at the end of the text only if the count did not wrap.
        assertEquals("缺车2", count.text.substring(0, count.layout.getLineEnd(0)))
        // The counts are drawn on the icons the map shows: white text on the outlet's colour.
        val icons = map.mAMap.shownMarkers().filter { it.title != null }.map { it.options.icon!!.bitmap }
        // Every pixel of every icon is scanned for pure white, so this costs width × height per
        // marker.
        assertTrue(icons.all { b -> (0 until b.width * b.height).any { b.getPixel(it % b.width, it / b.width) == Color.WHITE } })
        assertEquals(listOf("RS5001"), map.rescuePoints())

        click(map.find(R.id.fl_filter))
        click(map.find<TagFlowLayout>(R.id.fl_work_type).tag("加油"))
        click(map.find(R.id.btn_sure))
        waitFor("the outlets with oil work") { map.labels() == mapOf("P102" to "1") }
        // The type filter also hides the rescue point.
        assertEquals(emptyList<String>(), map.rescuePoints())
    }

    @Test
    fun workCountSwitchShowsEveryOutletByItsCars() {
        val (_, map) = mapHome()
        click(map.find(R.id.fl_filter))
        val tags = map.find<TagFlowLayout>(R.id.fl_work_type)
        click(tags.tag("清洁"))
        val switch = map.find<SwitchView>(R.id.switch_view)
        click(switch)
        // Without work counts no type stays chosen.
        assertFalse(switch.isOpened)
        assertTrue(tags.selectedList.isEmpty())
        click(map.find(R.id.btn_sure))
        // P104 has no work, so it appears only while the counts are off.
        waitFor("every outlet") { "P104" in map.labels() }
        assertEquals(mapOf("P101" to "2", "P102" to "1", "P103" to "缺车2", "P104" to "1", "P105" to "缺车2", "P106" to "2"),
            map.labels().filterKeys { it.startsWith("P") })
        // Each outlet's marker bears the icon of its tag.
        assertEquals(mapOf("P101" to R.mipmap.ic_charge_tag, "P102" to R.mipmap.ic_oil_tag, "P103" to R.mipmap.ic_clean_tag,
            "P104" to R.mipmap.ic_fun_tag, "P105" to R.mipmap.ic_fix_tag, "P106" to R.mipmap.ic_charge_oil_tag),
            map.beans().filter { it.parkingKind != 10 }.associate { bean ->
                bean.parkingId to shadowOf(marker(bean).findViewById<ImageView>(R.id.iv_parking_tag).drawable).createdFromResId
            })
        // Reopened, the panel shows the saved choice; reset turns the counts on again.
        click(map.find(R.id.fl_filter))
        assertFalse(switch.isOpened)
        click(map.find(R.id.tv_reset))
        assertTrue(switch.isOpened)
    }

    @Test
    fun schedulingMapAndRoutingTable() {
        val (main, map) = mapHome()
        waitFor("the scheduling switch") { main.findViewById<View>(R.id.iv_exchange).visibility == View.VISIBLE }
        click(main.findViewById(R.id.ll_map))
        assertEquals("排车地图", main.findViewById<TextView>(R.id.tv_map).text.toString())
        assertTrue(main.findViewById<View>(R.id.tv_map).isSelected)
        // Cars to bring (or take away) per outlet; the rescue point is not part of it.
        waitFor("the scheduling map") { map.labels() == mapOf("P101" to "1", "P102" to "1", "P103" to "2", "P104" to "1", "P105" to "2", "P106" to "0") }
        assertEquals(View.GONE, map.find<View>(R.id.fl_filter).visibility)

        click(map.find(R.id.iv_routing_table))
        next(RoutingTableActivity::class.java)
    }

    @Test
    fun schedulingMapTogglesBackToTheWorkMap() {
        val (main, map) = mapHome()
        waitFor("the scheduling switch") { main.findViewById<View>(R.id.iv_exchange).visibility == View.VISIBLE }
        click(main.findViewById(R.id.ll_map))
        waitFor("the scheduling map") { "P104" in map.labels() }
        clickAgain(main.findViewById(R.id.ll_map))
        assertEquals("地图", main.findViewById<TextView>(R.id.tv_map).text.toString())
        waitFor("the work map") { map.labels() == workMap }
        assertEquals(View.GONE, map.find<View>(R.id.iv_routing_table).visibility)
        assertEquals(View.VISIBLE, map.find<View>(R.id.fl_filter).visibility)
    }

    @Test
    fun grabCarFromOutletList() {
        val (_, map) = mapHome()
        val cars = map.openOutlet("P101", "三里屯太古里停车场")
        // The car to charge shows its charge task's deadline.
        val deadline = cars.row("京AD23456")!!.findViewById<TextView>(R.id.tv_work_time)
        // The deadline reads as month-day and hour:minute.
        assertTrue(deadline.text.toString(), deadline.isShown && Regex("充电截止 \\d\\d-\\d\\d \\d\\d:\\d\\d").matches(deadline.text))
        click(cars.row("京AD12345")!!.findViewById<Button>(R.id.btn_grab_order))
        // C001 has open work: the tip of what finishing it earns asks first.
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("完成全部工单可得3.0分", tip.findViewById<TextView>(R.id.tv_tips_content).text.toString())
        click(tip.findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        assertEquals("C001", taking.intent.getStringExtra("carId"))
        assertEquals("该车辆明日限行", toastText())
    }

    @Test
    fun grabButtonPicksTheNearestOutletAndItsCarsRules() {
        val (_, map) = mapHome()
        click(map.find(R.id.fl_grab_order))
        // The worker stands nearest to 工体北路 (1.2 km).
        waitFor("the nearest outlet") { map.find<TextView>(R.id.tv_parking_name).text.toString() == "工体北路停车场" }
        val cars = map.find<RecyclerView>(R.id.recycler_view_car_list)
        // The nearest outlet holds one car.
        waitFor("its cars") { cars.adapter!!.itemCount == 1 }
        // A car without work only offers to start work: a work without tasks, its car page taking it.
        val p103 = map.openOutlet("P103", "国贸商城地下停车场")
        assertEquals("抢单", p103.row("京AF56789")!!.findViewById<Button>(R.id.btn_grab_order).text.toString())
        val idle = p103.row("京AD67890")!!.findViewById<Button>(R.id.btn_grab_order)
        assertEquals("开始工作", idle.text.toString())
        click(idle)
        assertEquals("C006", next(TakingCarActivity::class.java).intent.getStringExtra("carId"))
    }

    @Test
    fun navigationToAnOutletOpensTheInstalledMapApp() {
        // Only Gaode's map app is on the phone.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The map app's package, the one the navigation looks for.
            packageName = "com.autonavi.minimap"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        })
        val (_, map) = mapHome()
        map.openOutlet("P102", "工体北路停车场")
        click(map.find(R.id.fl_nav))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_nav_bd))
        assertEquals("您的手机未安装百度地图！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // With the map app missing, nothing is started.
        assertEquals(null, shadowOf(app as android.app.Application).nextStartedActivity)
        clickAgain(map.find(R.id.fl_nav))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_nav_gd))
        val nav = shadowOf(app as android.app.Application).nextStartedActivity
        assertEquals("com.autonavi.minimap", nav.`package`)
        // 1.2 km away: the route drives (t=2) to the outlet's point.
        assertEquals("androidamap://route?sourceApplication=softname&slat=&slon=&sname=我的位置&dlat=39.9321&dlon=116.447" +
            "&dname=工体北路停车场&dev=0&did=BGVIS2&m=2&t=2", nav.data.toString())
    }

    @Test
    fun acceptRescueFromItsMarker() {
        val (_, map) = mapHome()
        map.tapMarker("RS5001")
        val info = map.find<TextView>(R.id.tv_rescue_car_info)
        waitFor("the rescue") { info.isShown && info.text.isNotEmpty() }
        // Over its marker, how long the rescue has waited (seeded 20 minutes ago).
        val waited = map.find<TextView>(R.id.tv_wait_time)
        // Seeded 20 minutes ago, the wait reads from 00:20:00 up to 00:29:59 while the test runs.
        assertTrue(waited.isShown && Regex("00:2\\d:\\d\\d").matches(waited.text))
        click(map.find(R.id.btn_rescue))
        val rescuing = next(RescuingCarActivity::class.java)
        assertEquals("RS5001", rescuing.intent.getStringExtra("taskNo"))
        // Taken, the rescue leaves the map the worker comes back to.
        pressBack()
        // The non-empty check keeps a map that is empty mid-refresh from passing.
        waitFor("the map without the rescue") { map.beans().isNotEmpty() && map.rescuePoints().isEmpty() }
    }

    /** The countdown bubbles a screen shows: plate and time. */
    private fun View.bubbles(): List<Pair<String, String>> {
        // Bubbles are the children of the right-hand stub, in order.
        val right = findViewById<ViewGroup>(R.id.stub_root_right_pop)
        return (0 until right.childCount).map { right.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.carLicenseTv).text.toString() to it.findViewById<TextView>(R.id.tv_time).text.toString()
        }
    }

    private fun View.bubble(plate: String): View {
        val right = findViewById<ViewGroup>(R.id.stub_root_right_pop)
        return (0 until right.childCount).map { right.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.carLicenseTv).text.toString() == plate }
    }

    private fun MapFragment.bubbles() = view!!.bubbles()
    private fun MapFragment.bubble(plate: String) = view!!.bubble(plate)

    @Test
    fun countdownBubbleOfAGrabbedCarOpensIt() {
        val (main, map) = mapHome()
        val cars = map.openOutlet("P102", "工体北路停车场")
        click(cars.row("京AF34567")!!.findViewById<Button>(R.id.btn_grab_order))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure))
        val taking = next(TakingCarActivity::class.java)
        // The car's own page shows its bubble too.
        waitFor("the taking page's bubble") { taking.window.decorView.bubbles().map { it.first } == listOf("京AF34567") }
        pressBack()
        click(map.find(R.id.iv_refresh_pop))
        waitFor("the bubble") { map.bubbles().isNotEmpty() }
        val (plate, time) = map.bubbles().single()
        // The sheet's buttons take the tools' column: however many bubbles there are, none lies under them.
        val bubble = Rect().also { map.bubble(plate).getGlobalVisibleRect(it) }
        val filter = Rect().also { map.find<View>(R.id.fl_filter_pop).getGlobalVisibleRect(it) }
        // The bubble's right edge must not pass the left edge of the sheet's buttons.
        assertTrue("$bubble $filter", bubble.right <= filter.left)
        assertEquals("京AF34567", plate)
        // Thirty minutes to take the car, counting down.
        assertTrue(time, Regex("00:(2\\d:\\d\\d|30:00)").matches(time)) // the waits run the app's clock on
        // 61 s guarantees a different reading, e.g. 29:40 becomes 28:39.
        pass(61_000)
        // It moves on (a map refresh in between sets it to the server's own count, by the wall clock).
        val later = map.bubbles().single().second
        assertTrue(later, later != time && Regex("00:2\\d:\\d\\d").matches(later))
        click(map.bubble("京AF34567"))
        assertEquals("C003", next(TakingCarActivity::class.java).intent.getStringExtra("carId"))

        // Another car's condition page shows the bubble; tapping it leaves for the car being taken.
        pressBack()
        // A plate read through the camera screen opens this car's detail page.
        main.readPlate("京AD67890")
        val detail = next(CarDetailActivity::class.java)
        waitFor("the detail page's bubble") { detail.window.decorView.bubbles().map { it.first } == listOf("京AF34567") }
        click(detail.window.decorView.bubble("京AF34567"))
        assertEquals("C003", next(TakingCarActivity::class.java).intent.getStringExtra("carId"))
        // Leaving through the bubble closes the detail page.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun rescueBubbleOpensTheRescue() {
        val (_, map) = mapHome()
        map.tapMarker("RS5001")
        waitFor("the rescue") { map.find<View>(R.id.btn_rescue).isShown }
        click(map.find(R.id.btn_rescue))
        next(RescuingCarActivity::class.java)
        pressBack()
        click(map.find(R.id.fl_location))
        waitFor("the bubble") { map.bubbles().isNotEmpty() }
        // A rescue on its way has no countdown.
        assertEquals(listOf("京AF89012" to "取车中"), map.bubbles())
        click(map.bubble("京AF89012"))
        assertEquals("RS5001", next(RescuingCarActivity::class.java).intent.getStringExtra("taskNo"))
    }

    /** The plate-recognition screen the navigation-work button opens, given [plate] as its camera would read it. */
    private fun MainActivity.readPlate(plate: String) {
        click(findViewById(R.id.btn_navigation_work))
        val camera = next(PlateidCameraActivity::class.java)
        // Typing the plate stands in for what the camera would read.
        type(camera.findViewById<EditText>(android.R.id.edit), plate)
        click(camera.findViewById(android.R.id.button1))
        assertTrue(camera.isFinishing)
    }

    @Test
    fun plateRecognitionShowsTheRescueCarOnTheMap() {
        val (main, map) = mapHome()
        // Given in lower case, the plate is still found and is shown in upper case.
        main.readPlate("京af89012")
        // A car waiting for rescue: the map goes to it and opens its rescue.
        val info = map.find<TextView>(R.id.tv_rescue_car_info)
        waitFor("the rescue car on the map") { info.isShown && info.text.startsWith("京AF89012") }
        // The camera has moved to the car waiting for rescue.
        assertEquals(39.915, map.mAMap.cameraPosition.target.latitude, 1e-6)
        assertEquals(116.469, map.mAMap.cameraPosition.target.longitude, 1e-6)
    }

    @Test
    fun plateRecognitionOpensOtherCarsPagesOrSaysWhyNot() {
        val (main, _) = mapHome()
        main.readPlate("京AD67890")
        val detail = next(CarDetailActivity::class.java)
        assertEquals("C006", detail.intent.getStringExtra("carId"))
        assertEquals("京AD67890", detail.intent.getStringExtra("plateNumber"))
        pressBack()
        settle(600)
        // A partial plate that matches several cars is answered with a toast, and no page opens.
        main.readPlate("京AD")
        waitFor("the answer") { toastText() == "匹配到多辆车，请输入完整车牌" }
        settle(600)
        main.readPlate("沪C00000")
        waitFor("the answer") { toastText() == "未找到车辆：沪C00000" }
    }
}
