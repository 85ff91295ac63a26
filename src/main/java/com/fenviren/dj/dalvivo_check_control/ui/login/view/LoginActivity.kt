/*
 * Phone-number and SMS-code login screen. The two input fields enable or disable the buttons
 * through afterTextChanged. Button clicks and the keyboard Done action call the extension
 * functions getAuthCode and login, which forward to LoginViewModel, and the results come back
 * through mLoginSate into startObserve. A one-minute TimerCount starts only after a code has been
 * sent, and its mFinished flag gates the send-code button. On success the token, city code and
 * coordinates are written to PreferencesUtils before MainActivity opens and this screen finishes.
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.view

import android.arch.lifecycle.Observer
import android.content.Intent
import android.text.Editable
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.bus.StringBusState
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.hideSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.isMobile
import com.fenviren.dj.dalvivo_check_control.common.extra.sendBusMsg
import com.fenviren.dj.dalvivo_check_control.common.extra.showSoftInput
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.interf.MyTextWatcher
import com.fenviren.dj.dalvivo_check_control.common.map.cache.LruBitmapCache
import com.fenviren.dj.dalvivo_check_control.common.util.AppManager
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadedState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.LoadingState
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.State
import com.fenviren.dj.dalvivo_check_control.ui.login.viewmodel.LoginViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity
import com.fenviren.dj.dalvivo_check_control.widget.TimerCount
import kotlinx.android.synthetic.main.activity_login.*

/**
 * @packName com.fenviren.dj.dalvivo_check_control.ui.login.view
 * @description 手机号验证码登录
 */
class LoginActivity : BaseMVVMActivity<LoginViewModel>(), MyTextWatcher, TextView.OnEditorActionListener {
    /**
     * 获取手机号
     */
    internal val mPhoneNo: String get() = et_phone.getTextContent()

    /**
     * 获取验证码
     */
    internal val mMsgCode: String get() = et_code.getTextContent()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun providerVMClass(): Class<LoginViewModel> = LoginViewModel::class.java

    override fun onBackPressed() {
        super.onBackPressed()
        // Default back handling finishes this screen first; exitApp is then asked to leave the
        // whole app rather than return to an earlier screen.
        AppManager.instance.exitApp(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.finishActivity(this)
        // Reading the lazy mTimerCount here creates it if it was never used, so cancel always has
        // an instance.
        mTimerCount.cancel()
        hideSoftInput()
    }

    override fun onResume() {
        super.onResume()
        setBDPageStart("登录")
    }

    override fun onPause() {
        super.onPause()
        setBDPageEnd("登录")
    }

    override fun initView() {
        super.initView()
        initStatusBar(R.color.cffffff)
        changeUrl()
    }

    override fun initData() {
        super.initData()
        AppManager.instance.addActivity(this)
        // Clears state left by an earlier session: stored messages, cached map marker bitmaps and
        // the saved login time.
        deleteMsgs()
        clearMarkerCache()
        PreferencesUtils.mLoginTime = ""
        // Starts disabled; only afterTextChanged turns it back on once both fields are valid.
        btn_login.isEnabled = false
        showSoftInput(et_phone)
    }

    override fun initListener() {
        super.initListener()
        et_phone.addTextChangedListener(this)
        et_code.addTextChangedListener(this)
        et_phone.setOnEditorActionListener(this)
        et_code.setOnEditorActionListener(this)
        tv_send_code.clickWithTrigger {
            // The phone number is checked before any request, so an invalid number only shows a
            // toast.
            if (!this@LoginActivity.mPhoneNo.isMobile()) {
                toast(R.string.toast_phone_error)
                return@clickWithTrigger
            }
            getAuthCode()
        }

        btn_login.clickWithTrigger {
            // Clears the previous error so a new failure or success replaces it instead of
            // stacking.
            tv_error_tips.text = ""
            if (!this@LoginActivity.mPhoneNo.isMobile()) {
                toast(R.string.toast_phone_error)
                return@clickWithTrigger
            }
            login()
        }

        tv_protocol_first.clickWithTrigger {
            // The extra "1" or "2" tells ProtocolActivity which of the two agreements to show.
            this@LoginActivity.startActivity(Intent(this@LoginActivity, ProtocolActivity::class.java).putExtra("loginProtocol", "1"))
        }

        tv_protocol_second.clickWithTrigger {
            this@LoginActivity.startActivity(Intent(this@LoginActivity, ProtocolActivity::class.java).putExtra("loginProtocol", "2"))
        }
    }

    override fun loadData() {
    }

    override fun afterTextChanged(s: Editable?) {
        btn_login.apply {
            // Both conditions must hold: the phone passes isMobile and the code is exactly 6
            // characters, so a 5-character code keeps login disabled.
            if (mPhoneNo.isMobile() && mMsgCode.length == 6) {
                isEnabled = true
                isClickable = true
            } else {
                isEnabled = false
                isClickable = false
            }
        }
        tv_send_code.apply {
            // Needs exactly 11 characters and no countdown running; during the 60-second countdown
            // the button stays disabled whatever is typed.
            if (mPhoneNo.length == 11 && mTimerCount.mFinished) {
                isEnabled = true
                isClickable = true
            } else {
                isEnabled = false
                isClickable = false
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            // Done on either field goes straight to login() without the isMobile check the button
            // click makes.
            EditorInfo.IME_ACTION_DONE -> login()
        }
        // Returning false leaves the event unconsumed, so the default editor action still runs
        // after login().
        return false
    }

    private val mTimerCount by lazy {
        // Counts down one minute in one-second ticks and is given both the phone field and the
        // send-code view.
        TimerCount(DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS, et_phone, tv_send_code)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel?.mLoginSate?.observe(this, Observer<State> {
            it?.let {
                when (it) {
                    is LoadingState -> showLoading(getXMLString(it.resId))
                    is LoadedState -> dismissLoading()
                    is ErrorState -> {
                        toast(it.errorMsg)
                        tv_error_tips.text = it.errorMsg
                    }
                    is LoginViewModel.LoginState -> {
                        PreferencesUtils.mLoginTime = System.currentTimeMillis().toString()
                        PreferencesUtils.setToken(it.loginInfo.token)
                        // A null cityCode in the response falls back to the locally stored
                        // mAMapLocCityCode.
                        PreferencesUtils.cityCode = it.loginInfo.cityCode ?: PreferencesUtils.mAMapLocCityCode

                        if (it.loginInfo.cityCode != PreferencesUtils.mAMapLocCityCode) {
                            it.loginInfo.lat?.let { PreferencesUtils.mLat = it.toDouble().toString() }
                            it.loginInfo.lon?.let { PreferencesUtils.mLng = it.toDouble().toString() }
                        }
                        // This check runs second, so when the server city matches mLocCityCode,
                        // the local mLocLat and mLocLng overwrite any coordinates set just above.
                        if (it.loginInfo.cityCode == PreferencesUtils.mLocCityCode) {
                            PreferencesUtils.mLat = PreferencesUtils.mLocLat
                            PreferencesUtils.mLng = PreferencesUtils.mLocLng
                        }
                        // Tells bus listeners that a new token is stored, before the switch to
                        // MainActivity.
                        StringBusState("initToken").sendBusMsg()
                        toast(R.string.toast_login_success)
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                    is LoginViewModel.MsgState -> {
                        tv_error_tips.text = ""
                        toast("验证码发送成功")
                        // The countdown starts only after the view model reports that the code was
                        // sent, not when the button is tapped.
                        mTimerCount.start()
                    }
                }
            }
        })
    }

    private fun deleteMsgs() {
        mViewModel?.deleteMsgs()
    }

    /**
     * 清除缓存地图mark
     */
    private fun clearMarkerCache() {
        LruBitmapCache.instance.clearCache()
    }

    private fun changeUrl() {
        tv_change_url.visibility = View.GONE
    }
}
