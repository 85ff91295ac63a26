/*
 * Shows a bottom popup in which a two-thumb DoubleSeekBar picks an hour range between a lower and
 * an upper bound. The caller restores the earlier choice and supplies the result callback through
 * setChooseData, then calls showAtBottom, which stores the bounds and hooks the slider. Each
 * slider release turns the thumb percentages into start and end hours and updates the description.
 * Reset returns to the full range, and the finish button passes percentages and hours to the
 * callback, then closes.
 */
package com.fenviren.dj.dalvivo_check_control.widget.pop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.formatTimeDouble4
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.widget.DoubleSeekBar

class ChooseTimePopWindow(val context: Context) : PopupWindow() {

    private lateinit var tvTimeDesc: TextView
    private lateinit var tvStartValue: TextView
    private lateinit var tvEndValue: TextView
    private lateinit var seekBar: DoubleSeekBar
    /**
     * Null until a choice is restored or made; the finish button then sends 0 and 100, the full
     * range.
     */
    private var mMinPercentage: Int? = null
    private var mMaxPercentage: Int? = null
    private var mStartTime: Int = 0
    private var mEndTime: Int = 0
    private var mMinTime: Int = 0
    private var mMaxTime: Int = 0
    /**
     * Set only by setChooseData, so that call must come before the finish button is tapped.
     */
    private lateinit var mCallback: (Int, Int, Int, Int) -> Unit


    init {
        initView()
        initListener()
        // Defaults that apply until showAtBottom or setChooseData supply real values.
        mStartTime = 2
        mEndTime = 48

    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.pop_choose_time, null)

        contentView = view
        tvTimeDesc = contentView.findViewById(R.id.tv_time_desc)

        tvStartValue = contentView.findViewById(R.id.tv_start_value)
        tvEndValue = contentView.findViewById(R.id.tv_end_value)
        seekBar = contentView.findViewById(R.id.seek_bar)
    }

    private fun initSeekBarData(minTime: Int, maxTime: Int) {
        // The bottom-right label and the slider scale stop one hour below maxTime, so the far
        // right reads as that hour and above; for example, maxTime 48 shows 47.
        val maxTimeShow = maxTime.minus(1)
        tvStartValue.text = "${minTime}小时"
        tvEndValue.text = "${maxTimeShow}小时以上"

        seekBar.setCallBack(object : DoubleSeekBar.DhdBarCallBack {
            override fun onEndTouch(minPercentage: Float, maxPercentage: Float) {
                loge("seekBar==${minPercentage}//${maxPercentage}")
                mMinPercentage = minPercentage.toInt()
                mMaxPercentage = maxPercentage.toInt()

                // Scales the percentage across the shown span and then adds minTime. With minTime
                // 2, maxTime 48 and 20%, this gives 45 * 20 / 100 = 9.0, which formatTimeDouble4
                // turns into an Int before the 2 is added.
                val startTime =
                    (((maxTimeShow - minTime) * minPercentage) / 100).toDouble().formatTimeDouble4() + minTime
                mStartTime = startTime
                val endTime =
                    (((maxTimeShow - minTime) * maxPercentage) / 100).toDouble().formatTimeDouble4() + minTime
                mEndTime = endTime

                // The comparisons are exact float checks, so only a thumb at the very end selects
                // the open-ended cases, and those store maxTime instead of the shown hour as the
                // end.
                when {
                    minPercentage == 0.0f && maxPercentage == 100.0f -> {
                        tvTimeDesc.setText(R.string.unlimited)
                        mEndTime = maxTime
                    }
                    maxPercentage == 100.0f -> {
                        tvTimeDesc.text = "${startTime}小时以上"
                        mEndTime = maxTime
                    }
                    else -> {
                        tvTimeDesc.text = "${startTime}-${endTime}小时"
                    }
                }
            }
        })
    }

    private fun initWindow() {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isOutsideTouchable = true
        this.update()
    }

    private fun initListener() {
        contentView.findViewById<View>(R.id.view_bg).clickWithTrigger {
            dismiss()
        }
        //重置数据
        contentView.findViewById<Button>(R.id.btn_reset).clickWithTrigger {
            // Restores the bounds stored by the last showAtBottom, not the defaults set in init.
            mMinPercentage = 0
            mMaxPercentage = 100
            seekBar.setMinValue(mMinPercentage!!)
            seekBar.setMaxValue(mMaxPercentage!!)
            tvTimeDesc.setText(R.string.unlimited)
            mStartTime = mMinTime
            mEndTime = mMaxTime
        }
        //确定
        contentView.findViewById<Button>(R.id.btn_finish).clickWithTrigger {
            // The hours are sent as stored, so an untouched slider sends whatever setChooseData or
            // showAtBottom set last.
            mCallback.invoke(
                mMinPercentage ?: 0,
                mMaxPercentage ?: 100,
                mStartTime,
                mEndTime
            )
            dismiss()
        }
    }

    fun showAtBottom(view: View, minTime: Int, maxTime: Int) {
        // Replaces any hours set by setChooseData while the percentages stay as they were, and
        // records the bounds that the reset button restores.
        mStartTime = minTime
        mEndTime = maxTime
        mMinTime = minTime
        mMaxTime = maxTime
        initWindow()
        showAsDropDown(view)
        initSeekBarData(minTime, maxTime)

    }

    /**
     * Restores the current choice: slider, description text and the hours it sends.
     */
    fun setChooseData(
        minPercentage: Int,
        maxPercentage: Int,
        startTime: Int,
        endTime: Int,
        callback: (Int, Int, Int, Int) -> Unit
    ) {
        mCallback = callback
        mMinPercentage = minPercentage
        mMaxPercentage = maxPercentage
        mStartTime = startTime
        mEndTime = endTime
        seekBar.setMinValue(minPercentage)
        seekBar.setMaxValue(maxPercentage)
        // Uses the same text rules as the slider listener, but keeps the given hours instead of
        // raising the end to the upper bound.
        when {
            mMinPercentage == 0 && mMaxPercentage == 100 -> {
                tvTimeDesc.setText(R.string.unlimited)
            }
            mMaxPercentage == 100 -> {
                tvTimeDesc.text = "${startTime}小时以上"
            }
            else -> {
                tvTimeDesc.text = "${startTime}-${endTime}小时"
            }
        }
    }

}
