/*
 * Runs app-wide setup in the main process only: preferences, a map style file, continuous
 * location, crash and upgrade handling, analytics and push. Each successful location fix flows
 * from the listener into PreferencesUtils and then into handleLatLng, which decides whether to
 * post a bus message. handleLatLng and reportLatLng share mLastLatLng and mLastTime to throttle
 * those messages. PreferencesUtils.init must run before initLocation because the listener writes
 * preferences on every fix.
 */
package com.fenviren.dj.dalvivo_check_control

import android.app.Application
import android.content.Context
import android.content.Intent
import android.support.multidex.MultiDex
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.fenviren.dj.dalvivo_check_control.common.bus.MyLatLngBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.getProcessName
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.sendLatLngBusMsg
import com.fenviren.dj.dalvivo_check_control.common.util.FileUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.push.PushIntentService
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.UpgradeActivity
import com.igexin.sdk.PushManager
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class AppApplication : Application() {

    /**
     * Only fixes with LOCATION_SUCCESS update the cached fix, preferences and bus; any other error
     * code is only logged.
     */
    private val mLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation) {
            if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                mAMapLocation = location
                //定位获取城市
                if (PreferencesUtils.cityCode == PreferencesUtils.mLocCityCode) {
                    // Each value is compared before it is assigned, so a preference is written
                    // only when it changed.
                    if (PreferencesUtils.mLat != location.latitude.toString()) PreferencesUtils.mLat = location.latitude.toString()
                    if (PreferencesUtils.mLng != location.longitude.toString()) PreferencesUtils.mLng = location.longitude.toString()
                    if (PreferencesUtils.mCityName != location.city) PreferencesUtils.mCityName = location.city
                }
                //定位数据
                if (PreferencesUtils.mLocLat != location.latitude.toString()) PreferencesUtils.mLocLat = location.latitude.toString()
                if (PreferencesUtils.mLocLng != location.longitude.toString()) PreferencesUtils.mLocLng = location.longitude.toString()
                //高德定位数据
                if (PreferencesUtils.mAMapLocLat != location.latitude.toString()) PreferencesUtils.mAMapLocLat = location.latitude.toString()
                if (PreferencesUtils.mAMapLocLng != location.longitude.toString()) PreferencesUtils.mAMapLocLng = location.longitude.toString()
                if (PreferencesUtils.mAMapLocCityCode != location.cityCode) PreferencesUtils.mAMapLocCityCode = location.cityCode
                if (PreferencesUtils.mAdCode != location.adCode) PreferencesUtils.mAdCode = location.adCode
                if (PreferencesUtils.mAddress != location.address) PreferencesUtils.mAddress = location.address
                // LatLng takes latitude first, then longitude.
                val lng = LatLng(location.latitude, location.longitude)
                handleLatLng(lng)
            } else loge("定位数据错误=" + location.errorInfo)
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded from the start.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the process check, so instance() works in every process of the app.
        mApp = this
        val processName = this.getProcessName()
        val packageName = this.packageName
        // onCreate runs once per app process; any process whose name differs from the package name
        // skips all SDK setup.
        if (processName != packageName) return
        PreferencesUtils.init(this)
        initAMapStyleFile()
        initLocation()
        initBugly()
        initUMENG()
        initPush()
    }

    private fun initPush() {
        // The SDK is initialized before the intent service is registered to receive its messages.
        PushManager.getInstance().initialize(this)
        PushManager.getInstance().registerPushIntentService(this, PushIntentService::class.java)
    }

    private fun initUMENG() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    private fun initBugly() {
        //添加可显示弹窗的Activity
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.smallIconId = R.mipmap.ic_logo
        Beta.defaultBannerId = R.mipmap.ic_logo
        Beta.showInterruptedStrategy = true
        Beta.autoCheckUpgrade = true
        Beta.strToastYourAreTheLatestVersion = "你已经是最新版了"
        Beta.strToastCheckUpgradeError = "检查新版本失败，请稍后重试"
        Beta.strToastCheckingUpgrade = "正在检查，请稍候..."
        Beta.strNotificationDownloading = "正在下载"
        Beta.strNotificationClickToView = "点击查看"
        Beta.strNotificationClickToInstall = "点击安装"
        Beta.strNotificationClickToRetry = "点击重试"
        Beta.strNotificationDownloadSucc = "下载完成"
        Beta.strNotificationDownloadError = "下载失败"
        Beta.strNotificationHaveNewVersion = "有新版本"
        Beta.strNetworkTipsMessage = "你已切换到移动网络，是否继续当前下载？"
        Beta.strNetworkTipsTitle = "网络提示"
        Beta.strNetworkTipsConfirmBtn = "继续下载"
        Beta.strNetworkTipsCancelBtn = "取消"
        Beta.strUpgradeDialogVersionLabel = "版本"
        Beta.strUpgradeDialogFileSizeLabel = "包大小"
        Beta.strUpgradeDialogUpdateTimeLabel = "更新时间"
        Beta.strUpgradeDialogFeatureLabel = "更新说明"
        Beta.strUpgradeDialogUpgradeBtn = "立即更新"
        Beta.strUpgradeDialogInstallBtn = "安装"
        Beta.strUpgradeDialogRetryBtn = "重试"
        Beta.strUpgradeDialogContinueBtn = "继续"
        Beta.strUpgradeDialogCancelBtn = "稍后升级"
        Beta.upgradeListener = object : UpgradeListener {
            override fun onUpgrade(code: Int, info: UpgradeInfo?, manual: Boolean, silent: Boolean) {
                // A null info is ignored. Starting an activity from the Application context needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (info != null) {
                    val intent = Intent()
                    intent.setClass(this@AppApplication, UpgradeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        }


        Bugly.init(this, "YOUR_BUGLY_APP_ID", false)
    }

    private fun initAMapStyleFile() {
        FileUtils.writeAMapStyleFile(this)
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        mLocationClient = AMapLocationClient(this)
        if (mLocationClient != null) {
            mLocationClient?.setLocationListener(mLocationListener)
            val option = AMapLocationClientOption()
            option.locationMode =
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Continuous mode with a 2000 ms interval, so fixes arrive about every two seconds
            // until stopLocation.
            option.interval = 2000
            option.isOnceLocation = false
            option.isWifiScan = true
            option.isMockEnable = false
            mLocationClient?.setLocationOption(option)
            if (mLocationClient != null) {
                mLocationClient?.startLocation()
            }
        }
    }


    override fun onTerminate() {
        super.onTerminate()
        mLastLatLng = null
        // Stop and destroy run only if the client was created and is still started.
        if (mLocationClient != null && mLocationClient!!.isStarted) {
            mLocationClient!!.stopLocation()//停止定位
            mLocationClient!!.onDestroy()//销毁定位客户端。
        }
    }

    private var mLocationClient: AMapLocationClient? = null
    /**
     * Position of the last bus report; null until the first successful fix.
     */
    private var mLastLatLng: LatLng? = null
    /**
     * Time in milliseconds of the last bus report.
     */
    private var mLastTime: Long? = null

    /**
     * Reports when the device has moved more than 100 m since the last report, or when more than
     * 120000 ms (2 minutes) have passed. On the first fix, the null branch reports, which sets
     * mLastLatLng to the current point. The distance check then measures 0 m and mLastTime is only
     * just set, so that fix is reported once, not twice.
     */
    private fun handleLatLng(currentLatLng: LatLng) {
        if (mLastLatLng == null) {
            reportLatLng(currentLatLng)
        }
        if (AMapUtils.calculateLineDistance(currentLatLng, mLastLatLng) > 100) {
            reportLatLng(currentLatLng)
        } else if (mLastTime == null) {
            reportLatLng(currentLatLng)
        } else if (System.currentTimeMillis() - mLastTime!! > 120000) {
            reportLatLng(currentLatLng)
        }
    }

    /**
     * Time and position are recorded before posting, so the next handleLatLng call measures from
     * this report. A null latLng still resets them but posts nothing.
     */
    private fun reportLatLng(latLng: LatLng?) {
        mLastTime = System.currentTimeMillis()
        mLastLatLng = latLng
        latLng?.let { MyLatLngBusState("latLng", it).sendLatLngBusMsg() }
    }

    companion object {

        private lateinit var mApp: AppApplication
        fun instance() = mApp

        /**
         * Latest successful fix, shared with any caller; null until the first success.
         */
        var mAMapLocation: AMapLocation? = null

    }
}
