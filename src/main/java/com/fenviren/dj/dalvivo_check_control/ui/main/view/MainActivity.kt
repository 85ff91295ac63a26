/*
 * Runs the main screen: a drawer, a bottom bar that switches between a map, a dispatch work-order
 * page and a tools page, plate-number camera recognition, and a work clock-in timer. initData
 * registers the screen, builds the fragments, subscribes to the LiveDataBus, loads the stored
 * token and config into the companion, then calls loadData. The view model's replies all come back
 * as State objects on mMainState and are handled in startObserve. The companion holds the token,
 * city code and config switches, plus a handler loop that posts "workTime" every second until it
 * is removed. onResume refetches config and sends any cached logout log on each return.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.view.View
import android.view.ViewStub
import com.amap.api.maps.model.LatLng
import com.kernal.plateid.CoreSetup
import com.kernal.plateid.activity.PlateidCameraActivity
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.MyLatLngBusState
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.bus.LiveDataBus
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.common.extra.*
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.db.Msg
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.main.map.view.MapFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.search.view.SearchActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.view.ToolsFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.view.TransferWorkFragment
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.CarAndParkingState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.CityCodeState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.ConfigInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.LogState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.MsgReadedState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.UserInfoState
import com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel.MainViewModel.WorkUpOrDownState
import com.fenviren.dj.dalvivo_check_control.widget.dialog.SearchDialog
import com.fenviren.dj.dalvivo_check_control.widget.dialog.TipPopupDialog
import com.fenviren.dj.dalvivo_check_control.widget.pop.MenuPopWindow
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseMVVMActivity<MainViewModel>() {

    // Companion fields outlive any one instance. initCommonData and setConfigData fill them, and
    // onDestroy resets part of them.
    companion object {
        /**
         * Both request codes are matched in the same when in onActivityResult, so this value (2)
         * must stay different from REQUEST_CODE_CITY_PICKER (1).
         */
        const val PLATE_CAMERA_REQUEST_CODE = 0x0002
        /**
         * These three flags mirror the last config reply. Only the first two are reloaded from
         * preferences in initCommonData, so mConfigScheduleMap stays false until a ConfigInfoState
         * arrives.
         */
        var mConfigTakeClean = false
        var mConfigGridWork = false
        var mConfigScheduleMap = false
        @JvmField
        var mCommonToken: String? = null
        @JvmField
        var mCommonCityCode: String? = null
        /**
         * Handler() binds to the looper of the thread that first touches this lazy value. Every
         * use shown runs on the main thread.
         */
        internal val mTimerHandler: Handler by lazy { Handler() }
        /**
         * Each run reposts itself 1000 ms later, so one post keeps it ticking until
         * removeCallbacks. Each tick sends "workTime", which the bus observer turns into the
         * elapsed-time label.
         */
        internal val mTimerRunnable = object : Runnable {
            override fun run() {
                StringBusState("workTime", "").sendBusMsg()
                mTimerHandler.postDelayed(this, 1000)
            }
        }
    }

    // Set when the clock-in callback gets true. Every tick formats it again through
    // TimeUtils.getTimeStr.
    internal var mStartWorkTime = 0L
    internal var mCityInfo: String? = null
    // Becomes true once the exchange-map tip is tapped away. The tip stays hidden for the rest of
    // this instance, both in the map-tab handler and in setConfigData.
    private var mClickExchangeMap = false

    // Filled by onAttachFragment, which keeps the first attached instance of each type.
    internal var mMapFragment: MapFragment? = null
    internal var mToolsFragment: ToolsFragment? = null
    internal var mTransferFragment: TransferWorkFragment? = null

    // Matched in onActivityResult. A RESULT_OK reply carries the chosen name in the "cityName"
    // extra.
    internal val REQUEST_CODE_CITY_PICKER = 0x0001

    // LazyThreadSafetyMode.NONE skips locking, and the only use shown is onDestroy on the main
    // thread.
    private val mSearchDialog: SearchDialog by lazy(LazyThreadSafetyMode.NONE) {
        SearchDialog(this) {
            onSearchKeyBack(it)
        }
    }

    // Button taps go to tapTipPopupDialog. onBackPressed uses this dialog for the exit prompt.
    internal val mTipPopupDialog: TipPopupDialog by lazy {
        TipPopupDialog(this, this::tapTipPopupDialog)
    }

    private val mMenuPop: MenuPopWindow by lazy {
        MenuPopWindow(this)
    }

    private fun onSearchKeyBack(searchKey: String) {

    }

    // Inflated once in initView. A ViewStub can be inflated only once, because it removes itself
    // from the layout.
    internal val viewStubUser: ViewStub by lazy { findViewById<ViewStub>(R.id.view_stub_user) }
    private val mACache: ACache by lazy {
        ACache.get(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun providerVMClass(): Class<MainViewModel> =
            MainViewModel::class.java

    // Because the three lazy UI helpers are dismissed here, any that was never used is built just
    // to be dismissed.
    override fun onDestroy() {
        super.onDestroy()
        mCommonToken = ""
        mCommonCityCode = ""
        mConfigTakeClean = false
        mSearchDialog.dismissDialog()
        mTipPopupDialog.dismissDialog()
        mMenuPop.dismissPop()
        // The timer handler lives in the companion, so without this removal the runnable would go
        // on posting "workTime" after the screen is gone.
        mTimerHandler.removeCallbacks(mTimerRunnable)
        AppManager.instance.finishActivity(this)
    }

    /**
     * The login's way back to this screen (singleTask): what it and its pages asked for without a token is asked
     * again, and the map goes to the worker's place, as on a new start. The map's centre is that place before the map
     * asks for its outlets, so the move there asks for them no second time (which would cancel the first request).
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadData()
        if (PreferencesUtils.mLat.isNotEmpty()) mMapFragment?.mCenterLatLng = LatLng(PreferencesUtils.mLat.toDouble(), PreferencesUtils.mLng.toDouble())
        mMapFragment?.loadData()
        StringBusState("changeCity").sendBusMsg()
        StringBusState("refreshGrabList").sendBusMsg()
    }

    // Config is fetched on every resume, so a switch changed on the server shows up when the user
    // returns to this screen.
    override fun onResume() {
        super.onResume()
        getConfigInfo()
        reportLogoutLog()
    }

    override fun initView() {
        initStatusBar(android.R.color.transparent, findViewById(R.id.view_bar_header))
        // A second call would throw, so this must run only once per instance.
        viewStubUser.inflate()
    }

    // initCommonData runs before loadData, so the companion token, city code and switches hold
    // their stored values before the first requests are made.
    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        initDrawerLayout()
        showMainFragment()
        initNotificationManager()
        initLiveDataBus()
        initCommonData()
        loadData()
    }

    override fun initListener() {
        initUserListener()
        iv_head.clickWithTrigger {
            drawer_layout.openDrawer(GravityCompat.START)
        }

        btn_navigation_work.clickWithTrigger {
            setUMEvent("首页-地图","车牌识别","点击")
            goToPlateCameraPage()
        }

        tv_search.clickWithTrigger {
            startActivity<SearchActivity>()
        }

        // With the schedule map enabled, tapping the map tab while it is already selected flips
        // the label between main_map and main_map_rowing. For example, the label main_map becomes
        // main_map_rowing, the tip is hidden, and "showRowingMap" is sent with true.
        ll_map.clickWithTrigger {
            setUMEvent("首页-地图","地图切换","点击")
            if (mConfigScheduleMap) {
                if (tv_map.isSelected) {
                    if (tv_map.getTextContent() == getString(R.string.main_map)) {
                        tv_map.setText(R.string.main_map_rowing)
                        iv_map.setImageResource(R.drawable.sel_main_map_rowing_bg)
                        tv_exchange_map_tips.visibility = View.GONE
                    } else {
                        tv_map.setText(R.string.main_map)
                        iv_map.setImageResource(R.drawable.sel_main_map_bg)
                        if (mClickExchangeMap) {
                            tv_exchange_map_tips.visibility = View.GONE
                        } else {
                            tv_exchange_map_tips.visibility = View.VISIBLE
                        }
                    }
                    // The value is true when the label now shows the rowing map, meaning anything
                    // other than main_map.
                    StringBusState("showRowingMap", tv_map.getTextContent() != getString(R.string.main_map)).sendBusMsg()
                }
            }
            // Switches to the map tab, which may change tv_map's selected state; the tip is then
            // set again below.
            showFragment(R.id.tv_map)
            //设置地图切换提示显示
            if (mConfigScheduleMap) {
                if (tv_map.isSelected) {
                    if (tv_map.getTextContent() == getString(R.string.main_map)) {
                        if (mClickExchangeMap) {
                            tv_exchange_map_tips.visibility = View.GONE
                        } else {
                            tv_exchange_map_tips.visibility = View.VISIBLE
                        }
                    } else {
                        tv_exchange_map_tips.visibility = View.GONE
                    }
                }
            }

        }
        // Leaving the map tab always hides the exchange tip. The tools tab below does the same.
        ll_transfer_work.clickWithTrigger {
            setUMEvent("首页-地图","调度工单","点击")
            showFragment(R.id.tv_transfer_work)
            tv_exchange_map_tips.visibility = View.GONE
        }
        // A tap hides the tip for the rest of this activity's life.
        tv_exchange_map_tips.clickWithTrigger {
            mClickExchangeMap = true
            it.visibility = View.GONE
        }
        ll_tools.clickWithTrigger {
            setUMEvent("首页-地图","工具箱","点击")
            showFragment(R.id.tv_tools)
            tv_exchange_map_tips.visibility = View.GONE
        }
    }

    /**
     * 初始数据
     */
    override fun loadData() {
        getUserInfo()
        getReadedStatus()
        getCityCode()
        sendLatLngData()
    }

    // Each view model result arrives as one State on mMainState. A null value is ignored.
    override fun startObserve() {
        super.startObserve()
        mViewModel?.mMainState?.observe(this, Observer<State> {
            it?.let {
                when (it) {
                    is LoadingState -> {
                        showLoading(getString(it.resId))
                    }
                    is LoadedState -> {
                        dismissLoading()
                    }
                    is ConfigInfoState -> {
                        setConfigData(it)
                    }
                    is CarAndParkingState -> {
                        handleSearchCarInfo(it.carId)
                    }
                    is WorkUpOrDownState -> {
                        toast("打卡成功")
                        // The callback's Boolean chooses the branch. true starts the clock from
                        // now; false stops the ticking and hides the label.
                        btn_work_up_down.startWorkUpOrDown {
                            if (it) {
                                mStartWorkTime = System.currentTimeMillis()
                                // The label is filled right away, because the first tick only
                                // comes 1000 ms later.
                                tv_work_time.setText(TimeUtils.getTimeStr(mStartWorkTime))
                                mTimerHandler.postDelayed(mTimerRunnable, 1000)
                                tv_work_time.visibility = View.VISIBLE
                            } else {
                                mTimerHandler.removeCallbacks(mTimerRunnable)
                                tv_work_time.visibility = View.GONE
                            }
                        }
                    }
                    is UserInfoState -> {
                        setUserInfo(it.userInfoBean)
                        showMenuPopTipsView()
                    }
                    is MsgReadedState -> {//同步消息中心的阅读状态
                        StringBusState("msgStatus", it.readedStatus).sendBusMsg()
                    }
                    is LogState -> {
                        // Clearing the cached log makes the next reportLogoutLog return early, so
                        // the log is sent once.
                        mACache.put("tokenInvalid", "")
                    }
                    is CityCodeState -> {
                        // A non-null result is stored as a string. A null result falls back to the
                        // AMap location city code.
                        it.result?.let { cityCode ->
                            PreferencesUtils.mLocCityCode = cityCode.toString()
                        }
                        if (it.result == null) PreferencesUtils.mLocCityCode = PreferencesUtils.mAMapLocCityCode
                    }
                    is ErrorState -> {
                        // A city-code failure falls back silently to the AMap code. Every other
                        // error shows its message as a toast.
                        if (it.errorCode == ErrorStatus.CITY_CODE_ERROR) PreferencesUtils.mLocCityCode = PreferencesUtils.mAMapLocCityCode
                        else toast(it.errorMsg)
                    }
                }
            }
        })

    }

    // A later instance of the same type does not replace an existing reference.
    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is MapFragment -> {
                if (mMapFragment == null) mMapFragment = fragment
            }
            is TransferWorkFragment -> {
                if (mTransferFragment == null) mTransferFragment = fragment
            }
            is ToolsFragment -> {
                if (mToolsFragment == null) mToolsFragment = fragment
            }
        }
    }

    /**
     * 设置配置信息
     */
    private fun setConfigData(configInfo: ConfigInfoState) {
        // A missing configInfoBean turns every switch off and sets the rowing limit to 2. Only
        // scheduleMap is not written to PreferencesUtils.
        val takeClean = configInfo.configInfoBean?.cleanSendAndPickSwitch ?: false
        val gridWork = configInfo.configInfoBean?.crossGridDispatchSwitch ?: false
        val scheduleMap = configInfo.configInfoBean?.enableScheduleMap ?: false
        val rowingNum = configInfo.configInfoBean?.greaterThanCarLimit ?: 2
        val configExistCleanWork = configInfo.configInfoBean?.cleanWorkSwitch ?: false
        val configCleanSupplierUser = configInfo.configInfoBean?.cleanSupplierUser ?: false

        PreferencesUtils.mConfigTakeClean = takeClean
        PreferencesUtils.mConfigGridWork = gridWork
        PreferencesUtils.mConfigRowingNum = rowingNum
        PreferencesUtils.mConfigExistCleanWork = configExistCleanWork
        PreferencesUtils.mConfigCleanSupplierUser = configCleanSupplierUser

        mConfigTakeClean = takeClean
        mConfigGridWork = gridWork
        mConfigScheduleMap = scheduleMap

        //清洗商账号单独处理
        if (configCleanSupplierUser) {
            iv_exchange.visibility = View.GONE
            tv_exchange_map_tips.visibility = View.GONE
            if (tv_map.getTextContent() == getString(R.string.main_map_rowing)) {
                tv_map.setText(R.string.main_map)
                iv_map.setImageResource(R.drawable.sel_main_map_bg)
                StringBusState("showRowingMap", false).sendBusMsg()
            }

            ll_transfer_work.visibility = View.GONE
            ll_tools.visibility = View.GONE
        } else {
            // The tip shows only when all three hold: it was never dismissed, the label is not
            // main_map_rowing, and the map tab is selected. Any other case hides it.
            if (scheduleMap) {
                iv_exchange.visibility = View.VISIBLE
                if (!mClickExchangeMap) {
                    if (tv_map.getTextContent() != getString(R.string.main_map_rowing)) {
                        if (tv_map.isSelected) {
                            tv_exchange_map_tips.visibility = View.VISIBLE
                        } else {
                            tv_exchange_map_tips.visibility = View.GONE
                        }
                    } else {
                        tv_exchange_map_tips.visibility = View.GONE
                    }
                } else {
                    tv_exchange_map_tips.visibility = View.GONE
                }
            } else {
                // Same map reset as the supplier branch, but this branch leaves the transfer and
                // tools tabs' visibility as it is.
                iv_exchange.visibility = View.GONE
                tv_exchange_map_tips.visibility = View.GONE
                if (tv_map.getTextContent() == getString(R.string.main_map_rowing)) {
                    tv_map.setText(R.string.main_map)
                    iv_map.setImageResource(R.drawable.sel_main_map_bg)
                    StringBusState("showRowingMap", false).sendBusMsg()
                }
            }
        }

        // Sent on every config reply, whether the value changed or not.
        StringBusState("CleanSupplierUser", configCleanSupplierUser).sendBusMsg()

        //刷新跨网点调度列表
        if (mConfigGridWork) StringBusState("refreshTransferWork").sendBusMsg()
    }

    /**
     * 初始化Token
     */
    private fun initCommonData() {
        // Runs at start, on the "initToken" bus key and after a city is picked. It does not
        // restore mConfigScheduleMap.
        mCommonToken = PreferencesUtils.getToken()
        mCommonCityCode = PreferencesUtils.cityCode
        mConfigTakeClean = PreferencesUtils.mConfigTakeClean
        mConfigGridWork = PreferencesUtils.mConfigGridWork
    }

    /**
     * 高德位置上报
     */
    private fun sendLatLngData(latLng: LatLng? = null) {
        val latLngData: LatLng = latLng ?: LatLng(
                "${PreferencesUtils.mAMapLocLat.ifEmpty { "0.0" }}".toDouble(),
                "${PreferencesUtils.mAMapLocLng.ifEmpty { "0.0" }}".toDouble())
        mViewModel?.reportPositionInfo(latLngData)
    }

    /**
     * 获取配置信息
     */
    private fun getConfigInfo() {
        mViewModel?.getConfigInfo()
    }

    /**
     * 获取用户信息
     */
    internal fun getUserInfo() {
        mViewModel?.getUserInfo()
    }

    /**
     * 存入远程消息
     */
    private fun insertMsg(msg: Msg) {
        mViewModel?.insertMsg(msg)
    }

    /**
     * 获取已阅读的消息状态 主要用来判断消息中心有无消息
     */
    private fun getReadedStatus() {
        mViewModel?.getReadedStatus()
    }

    /**
     * 登出日志
     */
    private fun reportLogoutLog() {
        // A null or empty cached value sends nothing. The LogState reply clears the cache entry
        // afterwards.
        val logMsg = mACache.getAsString("tokenInvalid") ?: ""
        if (logMsg.isEmpty()) return
        mViewModel?.reportLogoutLog(logMsg)
    }

    /**
     * 刷新token
     */
    private fun refreshToken() {
        mViewModel?.refreshToken()
    }

    /**
     * 获取城市编码
     */
    private fun getCityCode() {
        mViewModel?.getCityCode()
    }

    /**
     * 收藏停车场
     */
    private fun collectParking(parkingId: String) {
        mViewModel?.collectParking(parkingId)
    }

    /**
     * 取消收藏停车场
     */
    private fun cancelCollectParking(parkingId: String) {
        mViewModel?.cancelCollectParking(parkingId)
    }

    /**
     * 搜索车牌信息
     */
    private fun searchCarInfo(plateNum: String) {
        mViewModel?.searchCarInfo(plateNum)
    }

    /**
     * 处理查询的车辆信息
     */
    private fun handleSearchCarInfo(carId: String?) {
        // A null or empty carId shows the not-found toast. Otherwise the id is passed on through
        // the bus.
        if (!carId.isNullOrEmpty()) {
            goToCarPage(carId)
        } else toast("未查询到该车辆")
    }

    /**
     * 显示菜单的提示图标
     */
    private fun showMenuPopTipsView() {
        // Checked after every UserInfoState, so the popup shows on each user-info reply for as
        // long as the preference stays true.
        if (PreferencesUtils.mShowMenuPopTips) {
            mMenuPop.showAtBottom(tv_search, false)
        }
    }

    /**
     * 跳转车牌识别界面
     */
    private fun goToPlateCameraPage() {
        // A default CoreSetup travels as the "coreSetup" extra. The camera's answer comes back in
        // onActivityResult under PLATE_CAMERA_REQUEST_CODE.
        val coreSetup = CoreSetup()
        val intent = Intent(this, PlateidCameraActivity::class.java)
        intent.putExtra("coreSetup", coreSetup)
        startActivityForResult(intent, PLATE_CAMERA_REQUEST_CODE)
    }

    /**
     * 跳转详情车辆界面
     */
    private fun goToCarPage(searchKey: String) {
        // Sends the pair (true, key). This activity's own bus observer reacts to the key only by
        // closing the drawer.
        StringBusState("carParkingSearchKey", true to searchKey).sendBusMsg()
    }

    override fun onBackPressed() {
        // Back does not finish the screen here. It only opens the exit prompt, and only when that
        // prompt is not already showing.
        if (!mTipPopupDialog.isShowing) {
            with(mTipPopupDialog) {
                setTipType(TipPopupDialog.EXIT_APP)
                setBtnContent("退出", "继续工作")
                setTipsContent("您是否要退出车务")
                show()
            }
        }
    }

    /**
     * 初始化观察者模式
     */
    private fun initLiveDataBus() {
        // Both observers are bound to this activity's lifecycle. Values for "pushMsg" must be a
        // Msg and values for "msgStatus" a Boolean, as the casts below require.
        LiveDataBus.get().with("busKey", StringBusState::class.java).observe(this, Observer {
            it?.let {
                when (it.key) {
                    "refreshConfigData" -> {//刷新配置信息
                        getConfigInfo()
                    }
                    "initToken" -> {//初始数据信息
                        initCommonData()
                    }
                    "refreshCityCode" -> {//刷新城市编码
                        getCityCode()
                    }
                    "collectParking" -> {//收藏停车场
                        collectParking(it.value.toString())
                    }
                    "cancelCollectParking" -> {//取消收藏停车场
                        cancelCollectParking(it.value.toString())
                    }
                    "pushMsg" -> {//消息推送
                        // A pushed message turns on both the head badge and the tip dot, then
                        // stores the message through the view model.
                        iv_head.initMsgNotice(true)
                        view_msg_tip.visibility = View.VISIBLE
                        insertMsg(it.value as Msg)
                    }
                    "msgStatus" -> {
                        // true means read, which turns the badge off and hides the dot. false
                        // shows both.
                        iv_head.initMsgNotice(!(it.value as Boolean))
                        view_msg_tip.visibility = if ((it.value as Boolean)) View.GONE else View.VISIBLE
                    }
                    "carParkingSearchKey" -> {
                        if (drawer_layout.isDrawerOpen(GravityCompat.START)) drawer_layout.closeDrawer(GravityCompat.START)
                    }
                    "workTime" -> {
                        // Each tick recomputes the label from mStartWorkTime.
                        tv_work_time.text = TimeUtils.getTimeStr(mStartWorkTime)
                    }
                    "goReservePage" -> {
                        showTransferWorkPage()
                    }
                }
            }
        })

        LiveDataBus.get().with("latLngKey", MyLatLngBusState::class.java).observe(this, Observer {
            it?.let {
                // Only the "latLng" key is acted on, and its value must be a LatLng.
                if (it.key != "latLng") return@Observer
                loge("当前位置==${it.value}")
                sendLatLngData(it.value as LatLng)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_CITY_PICKER -> {//选择城市
                    // After a city is picked, the label shows the chosen name, or empty if it is
                    // missing. The stored fields are reloaded and user info and the city code are
                    // requested again.
                    tv_work_city.text = data?.getStringExtra("cityName") ?: ""
                    initCommonData()
                    getUserInfo()
                    getCityCode()
                }
                PLATE_CAMERA_REQUEST_CODE -> {//车牌识别
                    val fourPlate = data?.getStringArrayExtra("recognitionResult")
                    // Only the first recognized plate is searched. A null or empty array does
                    // nothing.
                    if (fourPlate != null && fourPlate.isNotEmpty()) {
                        searchCarInfo(fourPlate[0])
                    }
                }
            }
        }
    }

}
