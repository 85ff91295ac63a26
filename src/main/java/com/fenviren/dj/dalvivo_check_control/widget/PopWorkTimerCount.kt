/*
 * A one-shot countdown that reports each tick as text and finishes by sending "00:00:00" with the
 * done flag set. updateTimerStatus must be called before start, because every callback uses the
 * lateinit listener.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.os.CountDownTimer

@Suppress("NAME_SHADOWING")
class PopWorkTimerCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    private lateinit var mTickPair: (Pair<String, Boolean> ) -> Unit

    override fun onFinish() {
        mTickPair("00:00:00" to true)
    }

    override fun onTick(millisUntilFinished: Long) {
        var millisUntilFinished = millisUntilFinished

        val ss : Long = 1000
        val mi = ss * 60
        val hh = mi * 60
        val dd = hh * 24
        // Whole days and then whole hours are subtracted, so only minutes and seconds remain;
        // 3,725,000 ms (1 h 2 min 5 s) becomes 125,000 ms and shows "00:02:05".
        millisUntilFinished -= millisUntilFinished / dd * dd

       millisUntilFinished -= millisUntilFinished / hh * hh
       // 剩余的分钟数与秒数，格式为 00:分:秒
       val minutes = millisUntilFinished / mi
       millisUntilFinished -= minutes * mi

        val seconds = millisUntilFinished / ss
        var times = "00:$minutes:$seconds"
        if (minutes < 10 && seconds < 10) {
            times = "00:0$minutes:0$seconds"
        } else if (minutes < 10) {
            times = "00:0$minutes:$seconds"
        } else if (seconds < 10) {
            times = "00:$minutes:0$seconds"
        }

        mTickPair(times to false)
    }


    fun updateTimerStatus(tickPair: (Pair<String,  Boolean>) -> Unit) {
        mTickPair = tickPair
    }

}
