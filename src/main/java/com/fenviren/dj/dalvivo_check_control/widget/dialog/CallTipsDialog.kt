/*
 * Asks the user to confirm a call. One of the three setters picks SIP or ordinary mode, sets the
 * prompt and stores the number. The confirm button hands the number to tapSure, dials through the
 * system only in ordinary mode, then closes.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.callPhone
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_call_tips.*

class CallTipsDialog(
    context: Context,
    private val tapSure: ((Boolean, String) -> Unit)? = null,
) : BaseDialog(context) {

    // Decides whether confirming also dials via callPhone; the setters overwrite it each time.
    private var mSipCall   = false // sip 呼叫 true, 普通呼叫 false
    private var mPhoneNumber = ""

    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_call_tips, null)
        setContentView(view)
    }

    override fun initListener() {
        btn_not_yet.clickWithTrigger {
            dismiss()
        }

        btn_call_user.clickWithTrigger {
            // The first argument is always true, and the callback runs before any dialing.
            tapSure?.invoke(true, mPhoneNumber)
            // In SIP mode, placing the call is left to the tapSure receiver.
            if (!mSipCall) context.callPhone(mPhoneNumber)
            dismiss()
        }
    }


    fun setSipCallInfo(phone: String) {
        mSipCall = true
        tv_call_tips.text = "呼叫用户"
        mPhoneNumber = phone
    }


    fun setCallUserInfo(userInfo: Pair<String, String>) {
        mSipCall = false

        tv_call_tips.text = "呼叫用户${userInfo.first}"
        mPhoneNumber = userInfo.second
    }

    fun setCallWorkUserInfo(userInfo: Pair<String, String>) {
        mSipCall = true
        tv_call_tips.text = "呼叫运维 ${userInfo.first}"
        mPhoneNumber = userInfo.second
        // Only this setter relabels the confirm button.
        btn_call_user.setText(R.string.call)
    }


}
