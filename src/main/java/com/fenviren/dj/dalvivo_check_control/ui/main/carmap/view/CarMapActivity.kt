/*
 * Shows a map screen for one car under work and lets the user send it commands both over Bluetooth
 * and through the server. initView sets up the map and the two pop-work containers. initData
 * copies the intent extras into mutable fields, calls the loadData hook and subscribes to the
 * event bus. Each resume reloads the pop-work list 100 ms later. The Bluetooth link is built in
 * steps through the "bleInfo" bus: mac lookup, then connect, then the encryption parameters are
 * fetched and the key is verified, and finally the connection status drives the icon and the
 * shared flag. Each command goes both ways at once, and only the first result posted on
 * "bleResult" produces a toast.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.view

import android.arch.lifecycle.Observer
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureSupportMapFragment
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkStatusEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandEnum
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandResult
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandStatus
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleConnectEncrypt
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleConnectStatus
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleHelper
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleState
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleUtils
import com.fenviren.dj.dalvivo_check_control.bluetooth.DevBleEncrypt
import com.fenviren.dj.dalvivo_check_control.bluetooth.DevBleInfo
import com.fenviren.dj.dalvivo_check_control.bluetooth.ctrlBleCommand
import com.fenviren.dj.dalvivo_check_control.bluetooth.disconnect
import com.fenviren.dj.dalvivo_check_control.bluetooth.startConnectBle
import com.fenviren.dj.dalvivo_check_control.bluetooth.verifyEncryptKey
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.NAV_TYPE_DISTANCE
import com.fenviren.dj.dalvivo_check_control.common.extra.distanceFromStoredPosition
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dismissDialog
import com.fenviren.dj.dalvivo_check_control.common.extra.extraDelegate
import com.fenviren.dj.dalvivo_check_control.common.extra.initLocationMarker
import com.fenviren.dj.dalvivo_check_control.common.extra.initMapUISettings
import com.fenviren.dj.dalvivo_check_control.common.extra.initRoute
import com.fenviren.dj.dalvivo_check_control.common.extra.isForeground
import com.fenviren.dj.dalvivo_check_control.common.extra.isNetWorkConnected
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.pairPoints
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.setAMapStyle
import com.fenviren.dj.dalvivo_check_control.common.extra.startActivity
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.map.route.OnRouteResultListener
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarInfoBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.view.MoreActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.view.ReportActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.view.RescuingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.InsuranceActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view.TakingCarActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.viewmodel.CarMapViewModel
import com.fenviren.dj.dalvivo_check_control.widget.PopWorkLinearLayout
import com.fenviren.dj.dalvivo_check_control.widget.PopWorkTimerCount
import com.fenviren.dj.dalvivo_check_control.widget.dialog.NavigationDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import kotlinx.coroutines.Job
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Subclasses override the open hooks (setMarkerClick, loadData and the request methods), and the
 * internal fields are what they read and write.
 */
open class CarMapActivity<T : CarMapViewModel> : BaseMVVMActivity<T>() {

    /**
     * The raw "carId" extra. Whether it is null decides the branch in handlePopWorkCarId, even
     * after mCarId has been switched to another car.
     */
    private val _mCarId by extraDelegate<String?>("carId")
    /**
     * Working copy of the car id. It is set in initData and replaced when the user picks a
     * different car from a pop container; every request and command reads it.
     */
    internal var mCarId: String? = ""
    /**
     * The "taskNo" extra defaults to an empty string, so mTaskNo is never null.
     */
    internal val _mTaskNo by extraDelegate("taskNo", "")
    internal var mTaskNo: String = ""

    /**
     * Each stub is inflated exactly once in initCommonViewId, and the containers are the inflated
     * roots.
     */
    private lateinit var viewStubLeftPop: ViewStub
    private lateinit var viewStubRightPop: ViewStub
    private lateinit var leftContainer: PopWorkLinearLayout
    private lateinit var rightContainer: PopWorkLinearLayout

    internal lateinit var mAMap: AMap

    /**
     * Cancelled in clearTakingCarView.
     */
    internal var mTimerCount: PopWorkTimerCount? = null

    /**
     * Applied on every call to initLocation, so the map returns to this zoom even when no stored
     * position exists.
     */
    private val MAP_ZOOM_DEFAULT: Float = 15f

    // 进行中的工单号
    internal var mWorkNo: String? = null

    /**
     * initOutNavData passes data to the navigation dialog only when both the coordinate and the
     * address are non-null.
     */
    internal var mParkingLatLng: LatLng? = null            // 运维中车辆坐标
    internal var mParkingAddress: String? = null           // 运维中车辆地址

    /**
     * Each marker below is removed by the clear methods, which first recycle its icon.
     */
    internal var mParkingCarMarker: Marker? = null
    internal val mParkingMarkerList: MutableList<Marker> = mutableListOf()
    internal var mClickMarker: Marker? = null
    /**
     * A set, so the same marker added twice is tracked once. Map taps hide the info windows of
     * these markers but leave mParkingCarMarker open.
     */
    internal val mClickMarkerList: MutableSet<Marker> = mutableSetOf()  // 所有marker点

    /**
     * Only first is read here: true makes unlock send OPENDOOR_AND_POWERON, false sends just
     * OPENDOOR.
     */
    internal var mPermissionPair: Pair<Boolean, Boolean> = false to false    // 权限
    /**
     * Holds the current route overlay so the next searchRoute can clear it before replacing the
     * listener.
     */
    private var mRouteResultListener: OnRouteResultListener? = null

    /**
     * Compared with WorkStatusEnum ORDERING and OPERATING to pick event labels, to block commands
     * other than find-car, and to choose which info request refreshes the car.
     */
    internal var mCarStatus: Int = 0                                         // 车辆状态
    /**
     * Car info as a JSON string, parsed with Gson into CarInfoBean for its plateNum. It is reset
     * to null at the start of each info fetch, and while it is null the More and Report taps do
     * nothing.
     */
    internal var mCarInfo: String? = null                                    // 车辆信息
    internal var mCarMarker: Marker? = null                                  // 车标

    internal val mNavigationDialog by lazy(LazyThreadSafetyMode.NONE) { NavigationDialog(this) }
    /**
     * Its button taps come back through tapTipPopupDialog.
     */
    private val mTipPopupDialog by lazy { TipPopupDialog(this, ::tapTipPopupDialog) }

    /**
     * Null means no known device, and sendCarBleCommand then skips the Bluetooth path.
     */
    private var mBleMac: String? = null                                              // mac地址
    private var mBleAnimation: AnimationDrawable? = null                             // 蓝牙动画

    /**
     * True only between a tap on the Bluetooth icon and the next resetBleAnimation, so the failure
     * toast appears only for connections the user started.
     */
    private var mClickBleTooth = false
    /**
     * Reset to false by sendCarCommand. The first "bleResult" message sets it to true, so the
     * second result from the other path (Bluetooth or server) gives no toast.
     */
    private var mFinallyResult = false

    /**
     * Stamped on each Bluetooth attempt, even one that returns early, and sent with the end time
     * in reportBleResult.
     */
    private var mStartTime: Long? = null

    /**
     * Holds connection jobs. A CopyOnWriteArrayList lets a completion handler remove its job while
     * onDestroy iterates, without a ConcurrentModificationException.
     */
    private val mLaunchManager: MutableList<Job?> = CopyOnWriteArrayList()

    /**
     * The no-argument Handler binds to the looper of the thread that first touches it, which is
     * onResume on the main thread.
     */
    private val mHandler: Handler by lazy { Handler() }

    /**
     * initCommonViewId must run here, before any pop-work data arrives, because handlePopWorkData
     * uses the lateinit containers it assigns.
     */
    override fun initView() {
        super.initView()
        AppManager.instance.addActivity(this)
        initStatusBar(android.R.color.white)
        initMapView()
        initCommonViewId()
        findViewById<ImageView>(R.id.iv_ble_tooth).visibility = View.VISIBLE
    }

    override fun initListener() {
        super.initListener()
        findViewById<ImageView>(R.id.iv_back).clickWithTrigger { finish() }

        // 点击蓝牙图标
        findViewById<ImageView>(R.id.iv_ble_tooth).clickWithTrigger {
            // Marks the connection as user-started and switches the icon to the unclickable
            // animation. Fetching the mac then disconnects and restarts the whole Bluetooth chain.
            mClickBleTooth = true
            initBleImgStatus()
            getBleMac()
        }

        // 导航去取车
        findViewById<View?>(R.id.btn_open_nav)?.clickWithTrigger {
            if (mCarStatus == WorkStatusEnum.ORDERING.workStatus) {
                setUMEvent("取车中的车辆详情", "取车中导航", "点击")
            }
            initOutNavData()
            mNavigationDialog.show()
        }

        // 导航去寻车
        findViewById<View?>(R.id.btn_car_nav)?.clickWithTrigger {
            initOutNavData()
            mNavigationDialog.show()
        }


        // 找车
        findViewById<ImageView>(R.id.iv_sound).clickWithTrigger {
            if (mCarStatus == WorkStatusEnum.ORDERING.workStatus) {
                setUMEvent("取车中的车辆详情", "取车中寻车", "点击")
            } else {
                setUMEvent("运维中的车辆详情", "运维中寻车", "点击")
            }
            sendCarCommand(BleCommandEnum.FINDCAR.command)
        }

        // 上锁
        findViewById<Button>(R.id.btn_lock).clickWithTrigger {
            // Lock and unlock both go through sendCarCommand, which refuses them while mCarStatus
            // is ORDERING.
            sendCarCommand(BleCommandEnum.CLOSEDOOR_AND_POWEROFF.command)
        }

        // 解锁
        findViewById<Button>(R.id.btn_unlock).clickWithTrigger {
            if (mPermissionPair.first) {
                sendCarCommand(BleCommandEnum.OPENDOOR_AND_POWERON.command)
            } else {
                sendCarCommand(BleCommandEnum.OPENDOOR.command)
            }
        }

        // 更多操作
        findViewById<ImageView?>(R.id.iv_more)?.clickWithTrigger {
            if (mCarStatus == WorkStatusEnum.OPERATING.workStatus) {
                setUMEvent("运维中的车辆详情", "运维中更多操作", "点击")
            }
            mCarInfo?.let {
                startActivity<MoreActivity>(
                    "carInfo" to it
                )
            }
        }

        // 上报
        findViewById<ImageView?>(R.id.iv_report)?.clickWithTrigger {
            if (mCarStatus == WorkStatusEnum.OPERATING.workStatus) {
                setUMEvent("运维中的车辆详情", "运维中上报", "点击")
            }
            mCarInfo?.let {
                startActivity<ReportActivity>(
                    "carInfo" to it
                )
            }
        }

        // 保险
        findViewById<ImageView?>(R.id.iv_insurance)?.clickWithTrigger {
            setUMEvent("运维中的车辆详情", "一键报险入口", "点击")
            startActivity<InsuranceActivity>(
                "carId" to mCarId, "workNo" to mWorkNo
            )
        }

        // 车标
        setMarkerClick()

    }

    /**
     * Empty hook that subclasses override to attach marker click handling; initListener calls it
     * last.
     */
    open fun setMarkerClick() {
        // 车标
    }

    // 加载数据
    override fun loadData() {
    }


    override fun initData() {
        super.initData()

        // Must come before loadData, because the request methods read these fields.
        mCarId = _mCarId
        mTaskNo = _mTaskNo

        loadData()

        observeBleStatus()  // 蓝牙
    }


    override fun startObserve() {
        super.startObserve()
        // Loading shows a dialog with the string resource, and Loaded hides it. A command success
        // and an error with code -1 both feed the "bleResult" race that the bus observer settles.
        // Any other error is only shown as a toast.
        mViewModel?.mPopWorkState?.observe(this, Observer {
            when (it) {
                is LoadingState -> {
                    showLoading(getString(it.resId))
                }

                is LoadedState -> {
                    dismissLoading()
                }

                is CarMapViewModel.PopWorkListState -> handlePopWorkData(it.popWorkList)

                is CarMapViewModel.CarCommandState -> 
                    StringBusState("bleResult", true to "").sendBusMsg()


                is ErrorState -> if (it.errorCode == -1) {
                    StringBusState("bleResult", false to it.errorMsg).sendBusMsg()
                } else {
                    toast(it.errorMsg)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the pop-work list on every resume, including returns from the screens this one
        // opens.
        mHandler.postDelayed({ getPopWorkData() }, 100L)
    }

    /**
     * Stops the animation and closes both dialogs, clears all markers and the map, then drops the
     * Bluetooth link. It cancels live connection jobs and removes the pending delayed refresh so
     * getPopWorkData cannot run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetBleAnimation()
        mNavigationDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        clearTakingCarView()
        clearCarInfoView()
        clearMarkerList()
        mAMap.clear()
        BleHelper.disconnect()
        mLaunchManager.forEach { it?.cancel() }
        mLaunchManager.clear()
        mHandler.removeCallbacksAndMessages(null)
        AppManager.instance.finishActivity(this)
    }


    /** region — 初始化 */

    private fun initMapView() {
        // The cast throws ClassCastException unless the layout's map_view fragment is a
        // TextureSupportMapFragment.
        mAMap = (supportFragmentManager.findFragmentById(R.id.map_view) as TextureSupportMapFragment).map
        mAMap.setAMapStyle()
        mAMap.initMapUISettings()
        mAMap.initLocationMarker()
        mAMap.initLocation()
        mAMap.setAMapClickListener()
    }

    // 初始化地图进来的定位点
    private fun AMap.initLocation() {
        if (PreferencesUtils.mLat.isNotEmpty()) {
            val lat = PreferencesUtils.mLat.toDouble()
            val lng = PreferencesUtils.mLng.toDouble()
            animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
        }
        moveCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_DEFAULT))
    }

    private fun initCommonViewId() {
        viewStubLeftPop = findViewById(R.id.view_stub_left_pop)
        // After inflation, setting the stub's visibility is forwarded to the inflated layout. This
        // is how handlePopWorkData shows and hides the containers through these stub references.
        viewStubLeftPop.inflate()
        leftContainer = findViewById(R.id.stub_root_left_pop)
        leftContainer.clickPopWorkView { carId, taskNo -> handlePopWorkCarId(carId, taskNo) }

        viewStubRightPop = findViewById(R.id.view_stub_right_pop)
        viewStubRightPop.inflate()
        rightContainer = findViewById(R.id.stub_root_right_pop)
        rightContainer.clickPopWorkView { carId, taskNo -> handlePopWorkCarId(carId, taskNo) }

        // When the callback's car id matches the car being picked up, closeReward is broadcast and
        // the screen closes.
        rightContainer.autoCancel {
            if (mCarStatus == WorkStatusEnum.ORDERING.workStatus && mCarId == it) {
                StringBusState("closeReward").sendBusMsg()
                finish()
            }
        }
    }

    /**
     * Example: opened with carId "A" while operating. Tapping "A" with no taskNo refetches its
     * info, and tapping "B" sets mCarId to "B" and fetches its status. A taskNo always means a
     * rescue: if the screen was opened for a car it hands off to the rescuing screen, otherwise it
     * reloads the rescue detail in place. Without the car extra and without a taskNo, it hands off
     * to the taking-car screen.
     */
    private fun handlePopWorkCarId(carId: String, taskNo: String?) {
        // Recentres the map and stops any connecting animation before switching cars.
        mAMap.initLocation()
        resetBleAnimation()
        if (_mCarId != null) {
            /* 取车中 -> 取车中
             * 运维中 -> 运维中
             * 取车中 -> 运维中
             * 运维中 -> 取车中
             */
            if (taskNo == null) {
                if (mCarId == carId) {
                    if (mCarStatus == WorkStatusEnum.OPERATING.workStatus) {
                        getCarInfo()
                    } else {
                        getTakingCarInfo()
                    }
                } else {
                    mCarId = carId
                    getCarStatus()
                }
            } else {
                goToRescuing(taskNo)
                finish()
            }
        } else {
            if (taskNo != null) {
                mTaskNo = taskNo
                getRescueDetail()
            } else {
                goToTakingCar(carId)
                finish()
            }
        }
    }

    /** endregion */


    /** region — 网络请求 */

    open fun getCarStatus() {
        mViewModel?.getCarStatus(mCarId)
    }

    open fun getTakingCarInfo() {
        // Clears the old car's info so plate checks and the More or Report taps do not act on it
        // while the new info loads. getBleMac then restarts Bluetooth for the current mCarId.
        mCarInfo = null
        getBleMac()
        mViewModel?.getTakingCarInfo(mCarId)
    }

    open fun getCarInfo() {
        mCarInfo = null
        getBleMac()
        mViewModel?.getCarInfo(mCarId)
    }

    open fun refreshCarInfo(parkingId: String) {
        mViewModel?.refreshCarInfo(mCarId, parkingId)
    }

    open fun getPopWorkData() {
        mViewModel?.getPopWorkData()
    }

    open fun getRescueDetail() {
        mViewModel?.getRescueDetail(mTaskNo)
    }

    // 获取mac
    protected fun getBleMac() {
        // Forgets the mac and drops the link before asking again, so commands sent during the
        // lookup skip Bluetooth. The answer arrives as DevBleInfo on the "bleInfo" bus.
        mBleMac = null
        BleHelper.disconnect()
        mViewModel?.getBleMac(mCarId)
    }

    // 加密mac
    private fun getBleStrEncryption(bleLoc: String?, bleLen: Int?) {
        // The view model's answer comes back as DevBleEncrypt and leads to key verification.
        mViewModel?.getBleStrEncryption(bleLoc, bleLen)
    }

    // 连接蓝牙
    private fun connectBle(mac: String) {
        // A null job is not tracked. Each tracked job removes itself when it completes, so
        // onDestroy cancels only jobs still running.
        BleHelper.startConnectBle { mac }?.let { job -> mLaunchManager.add(job);job.invokeOnCompletion { mLaunchManager.remove(job) } }
    }

    /** endregion */


    /** region — 更新表现模块 */

    // 蓝牙图标变化
    open fun initBleImgStatus(bleStatus: Boolean? = null) {
        // null means connecting: an animated background, with the icon unclickable to block repeat
        // taps. true shows the connected icon. false shows the disconnected icon, makes it
        // tappable for a retry, and toasts only for a user-started attempt. Both non-null cases
        // stop the animation and report the status to the view model.
        if (bleStatus == null) {
            findViewById<ImageView>(R.id.iv_ble_tooth).setBackgroundResource(R.drawable.ic_ble_bg)
            findViewById<ImageView>(R.id.iv_ble_tooth).isClickable = false
            // Requires ic_ble_bg to be an animation drawable, or the cast throws.
            mBleAnimation = findViewById<ImageView>(R.id.iv_ble_tooth).background as AnimationDrawable
            mBleAnimation?.let { anim ->
                if (!anim.isRunning) {
                    anim.start()
                }
            }
        } else {
            if (bleStatus) {
                findViewById<ImageView>(R.id.iv_ble_tooth).setBackgroundResource(R.mipmap.ic_ble_connect)
                findViewById<ImageView>(R.id.iv_ble_tooth).isClickable = false
            } else {
                findViewById<ImageView>(R.id.iv_ble_tooth).setBackgroundResource(R.mipmap.ic_ble_unconnect)
                findViewById<ImageView>(R.id.iv_ble_tooth).isClickable = true

                if (mClickBleTooth) {
                    toast("蓝牙连接失败，请靠近车辆重试")
                }
            }

            // Also clears mClickBleTooth, so the failure toast appears at most once per tap.
            resetBleAnimation()
            mViewModel?.sendBleConnectingStatus(bleStatus)
        }
    }

    // 进入取车
    private fun goToTakingCar(carId: String) {
        startActivity<TakingCarActivity>(
            "carId" to carId
        )
    }

    // 进入救援
    private fun goToRescuing(taskNo: String) {
        startActivity<RescuingCarActivity>(
            "taskNo" to taskNo
        )
    }

    /** endregion */


    /** region — 发送指令 */

    private fun sendCarCommand(command: String) {
        // A new command starts a new result race. While picking up, only find-car is allowed, and
        // it goes by server alone. Otherwise both paths run, and whichever result reaches
        // "bleResult" first decides the toast.
        mFinallyResult = false
        if (mCarStatus == WorkStatusEnum.ORDERING.workStatus) {
            if (command == BleCommandEnum.FINDCAR.command) {
                mViewModel?.sendCarCommand(command, mCarId)
            } else {
                toast("请先取车!")
            }
        } else {
            loge("command=$command//$mCarId")
            sendCarBleCommand(command)                 // 蓝牙指令
            mViewModel?.sendCarCommand(command, mCarId)         // 运维指令
        }
    }

    private fun sendCarBleCommand(command: String) {

        // The timestamp is set before the early returns, so reportBleResult always measures from
        // the latest attempt.
        mStartTime = System.currentTimeMillis()

        // Find-car is server-only. Bluetooth is also skipped with no network or no known mac.
        if (command == BleCommandEnum.FINDCAR.command) return
        if (!isNetWorkConnected()) {
            return
        }
        if (mBleMac == null) return

        // mBleConnectStatus lives in the companion, so a connection recorded by any instance of
        // this class counts here.
        if (mBleConnectStatus) {
            BleHelper.ctrlBleCommand { command }
        } else {
            // The early return above guarantees mBleMac is non-null here.
            connectBle(mBleMac!!)
        }
    }

    /**
     * Example: with a start of 1000 ms and an end of 1850 ms, the view model receives both stamps
     * with the command, status and code.
     */
    private fun reportBleResult(command: Int, status: Int, code: Int) {
        val endTime = System.currentTimeMillis()
        mViewModel?.reportBleResult(command, status, code, mCarId, mStartTime, endTime)
    }

    /** endregion */


    /** region — 工作中的车 */

    private fun handlePopWorkData(popWorkList: List<PopWorkBean>) {
        // Both containers are rebuilt from scratch on each update.
        leftContainer.removeAllViews()
        rightContainer.removeAllViews()

        if (popWorkList.isNotEmpty()) {
            // 取车中车不在后台finish自己
            try {
                // If the shown car's plate is no longer in the list, the screen closes. finish()
                // does not end this method, so the containers are still filled. A parse failure
                // skips the check.
                mCarInfo?.let { info ->
                    val plateNum = Gson().fromJson(info, CarInfoBean::class.java).plateNum
                    val popWorkNewList = popWorkList.filter { bean -> bean.plateNum == plateNum }
                    if (popWorkNewList.isEmpty()) {
                        finish()
                    }
                }
            } catch (e: Exception) {
                // 车辆信息解析失败时忽略
            }
            // Example: [OPERATING plate X, ORDERING plate Y] puts X on the left with addWorkView
            // and Y on the right with addWorkTimeView. Every status other than OPERATING goes
            // right.
            popWorkList.forEach {
                if (it.workStatus == WorkStatusEnum.OPERATING.workStatus) {
                    if (viewStubLeftPop.visibility == View.GONE) {
                        viewStubLeftPop.visibility = View.VISIBLE
                    }
                    leftContainer.addWorkView(it)
                } else {
                    if (viewStubRightPop.visibility == View.GONE) {
                        viewStubRightPop.visibility = View.VISIBLE
                    }
                    rightContainer.addWorkTimeView(it)
                }
            }
        } else {
            // An empty list means no car is in work, so both sides are hidden and the screen
            // closes.
            viewStubLeftPop.visibility = View.GONE
            viewStubRightPop.visibility = View.GONE
            finish()
        }
    }

    /** endregion */


    /** region — 计算道路距离 */

    internal fun searchRoute(endLatLng: LatLng) {
        // Needs a stored position. The old overlay is cleared before a new listener replaces it,
        // and the resulting distance is only logged.
        if (PreferencesUtils.mLat.isEmpty()) return
        val startLat = PreferencesUtils.mLat.toDouble()
        val startLng = PreferencesUtils.mLng.toDouble()
        val startLatLng = LatLng(startLat, startLng)
        val bounds = mAMap.pairPoints(startLatLng, endLatLng)

        mRouteResultListener?.clearRouteOverlay()
        // calculateLineDistance gives the straight-line distance in meters. At or below
        // NAV_TYPE_DISTANCE the route is planned for walking.
        val walk = AMapUtils.calculateLineDistance(endLatLng, startLatLng) <= NAV_TYPE_DISTANCE
        mRouteResultListener = OnRouteResultListener(this, mAMap, this::routeDistance, walk, true)
        mAMap.initRoute(this, mRouteResultListener!!, bounds.first, bounds.second, walk)
    }

    private fun routeDistance(distance: String) {
        loge("回调的距离==$distance")
    }

    /** endregion */


    /** region  — 导航弹框 */

    internal fun initOutNavData() {
        // If the coordinate or the address is null, initData is skipped and the dialog keeps its
        // earlier data.
        mParkingLatLng?.let { end ->
            mParkingAddress?.let { address ->
                // With no position stored yet the distance counts as 0, so the dialog still gets the target.
                val meters: Float = distanceFromStoredPosition(end)
                // Example: if NAV_TYPE_DISTANCE were 500, a car 320 m away would give WALKING and
                // one 1200 m away would give DRIVING.
                val navType = if (meters <= NAV_TYPE_DISTANCE) NavigationDialog.WALKING else NavigationDialog.DRIVING    // 导航类型
                mNavigationDialog.initData(end, navType, address)
            }
        }
    }

    /** endregion */


    /** region  — 清除缓存 清除运维中车 */

    internal fun clearTakingCarView() {
        // Stops the timer, the route and the car marker before wiping everything else on the map.
        mTimerCount?.cancel()
        clearRouteOverlay()
        clearCarMarker()
        mAMap.clear()
    }

    internal fun clearRouteOverlay() {
        mRouteResultListener?.clearRouteOverlay()
    }

    internal fun clearCarInfoView() {
        // Removes the tracked markers and the parking car marker, then the car marker, then clears
        // the map.
        clearMarkerList()
        mParkingCarMarker?.let {
            it.hideInfoWindow()
            // The icon is recycled before removal to free its bitmap.
            it.options.icon?.recycle()
            it.remove()
        }
        clearCarMarker()
        mAMap.clear()
    }

    internal fun clearCarMarker() {
        mCarMarker?.let {
            it.hideInfoWindow()
            it.options.icon?.recycle()
            it.remove()
        }
    }

    // 清除marker
    internal fun clearMarkerList() {
        mClickMarkerList.forEach {
            it.options.icon?.recycle()
            it.remove()
        }
        // Emptying the lists keeps later clears from touching removed markers again.
        mClickMarkerList.clear()

        mParkingMarkerList.forEach {
            it.options.icon?.recycle()
            it.remove()
        }
        mParkingMarkerList.clear()
    }

    private fun AMap.setAMapClickListener() {
        setOnMapClickListener {
            mClickMarkerList.filter { marker -> marker != mParkingCarMarker }.forEach { marker -> marker.hideInfoWindow() }
        }
    }

    /** endregion */


    /** region — 蓝牙相关 */

    private fun resetBleAnimation() {
        // Also ends the user-started window, so later failures that nobody tapped for stay silent.
        mClickBleTooth = false
        mBleAnimation?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
        mBleAnimation = null
    }

    private fun tapTipPopupDialog(cancel: Boolean, type: Int) {
        // cancel is true for the first button. Confirming opens the Bluetooth settings only if
        // Bluetooth is off. type is not read.
        if (!cancel) {
            if (!BleUtils.isBluetoothEnabled()) {
                BleUtils.openBleSetting(this)
            } else {
                toast("蓝牙已打开")
            }
        }
    }

    private fun observeBleStatus() {
        // Both observers are tied to this activity's lifecycle and stop when it is destroyed.
        LiveDataBus.get().with("bleInfo", BleState::class.java).observe(this, Observer {
            it?.let { bleState ->
                when (bleState) {
                    // 获取mac地址
                    is DevBleInfo -> {
                        loge("获取蓝牙信息==${bleState.devBleInfoBean}")
                        val bleInfoBean = bleState.devBleInfoBean
                        // Connects only when the device has Bluetooth switched on and a mac. It
                        // connects with realMac, not mac. Otherwise it records a disconnect and
                        // shows the failed icon.
                        if (bleInfoBean.bluetoothSwitch && bleInfoBean.mac != null) {
                            mBleMac = bleInfoBean.realMac
                            connectBle(bleInfoBean.realMac)
                        } else {
                            mBleConnectStatus = false
                            mBleMac = null
                            initBleImgStatus(false)
                        }
                    }
                    // 获取蓝牙密钥
                    is DevBleEncrypt -> {
                        // String.toByteArray encodes the keys as UTF-8 before verification.
                        bleState.devBleEncryptBean.keys?.let { keys -> BleHelper.verifyEncryptKey(keys.toByteArray()) }
                    }
                    // 连接状态反馈
                    is BleConnectStatus -> {
                        loge("连接状态=${bleState.status}")
                        // A null status shows the connecting animation again while the flag below
                        // records false.
                        initBleImgStatus(bleState.status)
                        mBleConnectStatus = bleState.status ?: false
                    }
                    // 加密
                    is BleConnectEncrypt -> {
                        loge("密钥参数=${bleState.bleLoc}//${bleState.bleLen}")
                        getBleStrEncryption(bleState.bleLoc, bleState.bleLen)
                    }
                    // 是否执行的指令
                    is BleCommandStatus -> {
                        loge("执行状态=${bleState.status}")
                        // Only successes are forwarded, so a Bluetooth failure leaves the race to
                        // the server result.
                        if (bleState.status) {
                            StringBusState("bleResult", bleState.status to bleState.desc).sendBusMsg()
                        }
                    }
                    // 蓝牙指令执行结果反馈
                    is BleCommandResult -> {
                        loge("执行结果=${bleState.command}//${bleState.status}//${bleState.code}")
                        reportBleResult(bleState.command, bleState.status, bleState.code)
                    }
                }
            }
        })

        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this, Observer {
            it?.let { busState ->
                when (busState.key) {
                    // busKey发送发送指令
                    "carCommand" -> sendCarBleCommand(busState.value.toString())
                    // 重试
                    "bleRetry" -> getBleMac()
                    // 推送消息
                    "pushMsg" -> getPopWorkData()
                    // 工单服务取消
                    "workServiceCancel" -> mCarInfo?.let { info ->
                        val plateNum = Gson().fromJson(info, CarInfoBean::class.java).plateNum
                        // Closes only when the cancelled plate equals the shown car's plate.
                        if (busState.value == plateNum) {
                            StringBusState("closeReward").sendBusMsg()
                            finish()
                        }
                    }
                    // 结果反馈
                    "bleResult" -> if (isForeground() && !mFinallyResult) {
                        mFinallyResult = true
                        @Suppress("UNCHECKED_CAST")
                        val resultPair = busState.value as Pair<Boolean, String>
                        if (resultPair.first) {
                            toast("指令发送成功")
                        } else {
                            toast("指令发送失败 ${resultPair.second}")
                            // 弹开启蓝牙弹框
                            if (BleUtils.isBluetoothSupported() && !BleUtils.isBluetoothEnabled()) {
                                with(mTipPopupDialog) {
                                    if (!isShowing) {
                                        setTipType(TipPopupDialog.BLE_TIPS)
                                        setBtnContent("不用了", "打开蓝牙")
                                        setTipsContent("打开蓝牙可以提高指令成功率")
                                        show()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /** endregion */

    companion object {
        // 蓝牙是否已连接
        internal var mBleConnectStatus: Boolean = false
    }
}
