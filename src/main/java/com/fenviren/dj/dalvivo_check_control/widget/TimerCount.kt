package com.fenviren.dj.dalvivo_check_control.widget

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView

/**
 *      Description： 获取短信验证码的倒计时，倒计时期间发送按钮不可点击
 */
class TimerCount(millisInFuture: Long, countDownInterval: Long, private val etPhone: EditText, private val tvSendCode: TextView)
    : CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * True before the first start and after each finish, so a code can be sent; false while counting.
     */
    var mFinished = true

    override fun onTick(millisUntilFinished: Long) {
        mFinished = false
        tvSendCode.isEnabled = false
        tvSendCode.isClickable = false
        // Rounded up, so a 60-second countdown starts at "60s".
        tvSendCode.text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
    }

    override fun onFinish() {
        mFinished = true
        tvSendCode.text = "重新获取"
        // Sending is allowed again only for an 11-digit number, the same check LoginActivity makes
        // while typing.
        val enabled = etPhone.text.length == 11
        tvSendCode.isEnabled = enabled
        tvSendCode.isClickable = enabled
    }
}
