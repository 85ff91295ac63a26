/*
 * Counts down and reports each tick as an hh:mm:ss string paired with false, and the end as
 * "00:00:00" paired with true, all to one callback. updateTimerStatus must be called before the
 * timer starts, because onTick and onFinish invoke the lateinit callback.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.os.CountDownTimer

import kotlin.Pair

/**
 *      Description： 倒计时
 */
class BonusTimerCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    private lateinit var mTickPair: (Pair<String, Boolean>) -> Unit

    override fun onFinish() {
        mTickPair(Pair("00:00:00", true))
    }

    override fun onTick(millisUntilFinished: Long) {
        val time: Long = millisUntilFinished
        // For example, 3,725,000 ms gives hh 1, mm 2 and ss 5, shown as 01:02:05. Hours are not
        // capped at 24.
        val hh: Long = time / (60 * 60 * 1000)
        val mm: Long = (time - hh * 60 * 60 * 1000) / (60 * 1000)
        val ss: Long = (time - hh * 60 * 60 * 1000 - mm * 60 * 1000) / 1000

        val content = "${hh.toString().padStart(2, '0')}:${mm.toString().padStart(2, '0')}:${ss.toString().padStart(2, '0')}"

        mTickPair(Pair(content, false))
    }

    fun updateTimerStatus(tickPair: (Pair<String, Boolean>) -> Unit) {
        mTickPair = tickPair
    }
}
