/*
 * Runs one SIP voice call screen for a worker's phone number. initData reads the phone number,
 * worker name and a JSON call record from the intent, then asks the view model for an action id.
 * The observer in startObserve stores any returned id in the record and, on success or error
 * alike, moves on to the permission check, which starts the call once CALL_PHONE and RECORD_AUDIO
 * are granted. SIP events arrive in callbackEvent: a successful connect stamps the record's start
 * time, and a released call stamps its end time, uploads the record and closes the screen.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.view

import android.arch.lifecycle.Observer
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.CompoundButton

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.checkPermissions
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.extra.openSetting
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.base.activity.BaseMVVMActivity
import com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel.ErrorState
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.SipCallRecordBean
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.TakingCarViewModel
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.getSipCallActionId
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.viewmodel.uploadSipCallRecord

import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

import kotlinx.android.synthetic.main.activity_sip_call.*

class SipCallActivity : BaseMVVMActivity<TakingCarViewModel>(), CompoundButton.OnCheckedChangeListener {


    override fun getLayoutId(): Int {
        return R.layout.activity_sip_call
    }

    private var mConnectId: Int? = null
    private lateinit var mWorkerName: String
    // Set only from a SipCallActionIdState; it stays null when the lookup fails, so the record is
    // uploaded without an action id.
    private var mActionId: String? = null
    private var mCallId: String? = null
    // Left non-private so SipCallActivityMPhoneNumRef can read and write it; callbackEvent checks
    // isInitialized before using it.
    lateinit var mPhoneNum: String
    // Parsed from the "sipCallRecord" extra; it collects actionId, startTime and endTime before it
    // is uploaded.
    private var mSipCallRecordBean: SipCallRecordBean? = null

    companion object {

        //通话已释放
        private val CALL_STATE_CALL_RELEASED = 7

        //状态事件
        private val EVENT_CONNECT = 1
        private val EVENT_DISCONNECT = 2
        private val EVENT_CALL = 3
        private val EVENT_DTMF_RECEIVED = 4
        private val EVENT_STATE_CALL_VIDEO_RATIO = 18
        val mUserRoleArray = arrayOf("OPERATOR", "USER")
        val mCallSourceArray = arrayOf("RESCUE", "ASSIGN_DISPATCH", "WORK")
    }

    override fun providerVMClass(): Class<TakingCarViewModel> = TakingCarViewModel::class.java
    // Runs on every way out of the screen: the hang-up button, a released call, or a denied
    // permission.
    override fun onDestroy() {
        super.onDestroy()
        hangUpPhone()
        mConnectId?.let {
        }
    }

    override fun initView() {
        // Keeps the display awake for the length of the call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initStatusBar(android.R.color.transparent)
    }

    override fun initData() {
        super.initData()
        // The caller must supply both the "phoneNum" and "workerName" extras, because a missing
        // one makes these non-null assignments throw.
        mPhoneNum = intent.getStringExtra("phoneNum")
        mWorkerName = intent.getStringExtra("workerName")
        val sipCallRecordInfo = intent.getStringExtra("sipCallRecord")
        loge("sipCallRecordInfo==" + sipCallRecordInfo)
        mSipCallRecordBean = GsonUtils.fromJson<SipCallRecordBean>(sipCallRecordInfo, SipCallRecordBean::class.java)
        // An empty worker name shows the generic calling text; otherwise the name is appended.
        tv_calling.text = if (mWorkerName.isEmpty()) "正在呼叫..." else "正在呼叫运维${mWorkerName}"
        cb_mute.isChecked = false
        cb_hands_free.isChecked = false
        loadData()
    }

    override fun loadData() {
        getSipCallActionId()
    }

    override fun initListener() {
        iv_hang_up.clickWithTrigger {
            hangUpPhone()
            finish()
        }
        cb_mute.setOnCheckedChangeListener(this)
        cb_hands_free.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    }

    override fun startObserve() {
        super.startObserve()
        // Both branches end in checkPermission, so a failed action id lookup still lets the call
        // go ahead.
        mViewModel?.mCarState?.observe(this, Observer {
            if (it is TakingCarViewModel.SipCallActionIdState) {
                mActionId = it.actionId
                mSipCallRecordBean?.actionId = mActionId
                checkPermission()
            } else if (it is ErrorState) {
                checkPermission()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key, so the screen can only be left through the hang-up button or by
        // the call ending.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun checkPermission() {
        var permissions = arrayOf(Permission.CALL_PHONE, Permission.RECORD_AUDIO)
        checkPermissions(
                permissions,
                {
                    startSipCall()
                },
                {
                    // When the user returns from settings, the permissions are checked again; the
                    // call starts only if they are now granted, otherwise the screen closes.
                    openSetting {
                        if (!AndPermission.hasPermissions(this, permissions)) {
                            toast("通话权限被拒绝或者系统发生错误申请失败,请您到设置页面手动授权，否则功能无法正常使用！")
                            finish()
                        } else {
                            startSipCall()
                        }
                    }
                })
    }

    //region SIP
    fun startSipCall() {
    }

    private fun hangUpPhone() {
        mCallId?.let {
        }
    }

    // Dispatches on the event code against the companion constants; any exception thrown while
    // handling an event is swallowed, so a single bad event cannot crash the screen.
    private fun callbackEvent(event: Int, callId: String?, reason: String?, state: Int) {

        try {
            when (event) {
                EVENT_CONNECT -> {
                    loge("EVENT_CONNECT")
                    // Here state 0 means a successful connect; any other value is logged as
                    // not connected and startTime stays unset.
                    if (state == 0) {
                        // Guards the lateinit property so an early event cannot throw
                        // UninitializedPropertyAccessException.
                        if (this::mPhoneNum.isInitialized) {
                            mSipCallRecordBean?.let {
                                it.startTime = System.currentTimeMillis()
                            }
                            // Logs the action id, or nothing if it is null, followed immediately
                            // by the phone number.
                            loge("phone==${mActionId ?: ""}${mPhoneNum}")
                        }
                    } else {
                        loge("Not connected!")
                    }
                }
                EVENT_DISCONNECT -> {
                    loge("EVENT_DISCONNECT")
                }
                EVENT_DTMF_RECEIVED -> {
                    loge("EVENT_DTMF_RECEIVED")
                }
                EVENT_CALL -> {
                    onCallEvent(callId, reason, state)
                }
                EVENT_STATE_CALL_VIDEO_RATIO -> {
                    loge("EVENT_STATE_CALL_VIDEO_RATIO")
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun onCallEvent(callId: String?, reason: String?, callState: Int) {
        // Only call state 7 (released) stamps endTime, uploads the record and closes the screen.
        if (callState == CALL_STATE_CALL_RELEASED) {
            mSipCallRecordBean?.let {
                it.endTime = System.currentTimeMillis()
            }
            // Uploads before finish, so the endTime stamped above is part of what gets sent.
            uploadSipCallRecord()
            finish()
        }
    }

    //endregion

    //region 网络请求
    private fun getSipCallActionId() {
        // With mViewModel as an explicit receiver, this resolves to the view model's
        // getSipCallActionId rather than recursing into this private method.
        mViewModel?.getSipCallActionId()
    }

    private fun uploadSipCallRecord() {
        // A null record (for example, when the JSON extra did not parse) means nothing is
        // uploaded.
        mSipCallRecordBean?.let {
            mViewModel?.uploadSipCallRecord(it)
        }
    }
    //endregion
}
