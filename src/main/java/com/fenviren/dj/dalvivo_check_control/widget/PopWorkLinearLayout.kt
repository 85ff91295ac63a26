/*
 * Holds a row of pop-up work items, one per vehicle, built from PopWorkBean data. addWorkView adds
 * an item that shows a status, while addWorkTimeView adds one whose countdown removes the item
 * when it runs out. Each item stores its car id and rescue task number as its tag, which the click
 * and auto-cancel callbacks read back. Register the callbacks through clickPopWorkView and
 * autoCancel before any item can be clicked or expires. All timers are cancelled when the view
 * leaves the window.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.PopWorkBean

class PopWorkLinearLayout : LinearLayout {
    /**
     * One params object, built on first use, is shared by every item, and each add sets the same 5
     * dp margins on it.
     */
    private val mItemLayoutParams: LinearLayout.LayoutParams by lazy { LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) }
    /**
     * Every countdown started here stays in this list until the view is detached.
     */
    private val mCountDownTimers = mutableListOf<PopWorkTimerCount>()
    /**
     * Set by clickPopWorkView; because this is lateinit, a click on any item before that call
     * throws.
     */
    private lateinit var mClickView: (carId: String, rescueNo: String?) -> Unit
    /**
     * Optional; while it is null, an expired countdown removes its item without notifying anyone.
     */
    private var mCancelTask: ((String) -> Unit)? = null


    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    private fun initLeftChildView(): View {
        return LayoutInflater.from(context).inflate(R.layout.adapter_item_work_pop, null)
    }


    @SuppressLint("InflateParams")
    private fun initRightChildView(): View {
        return LayoutInflater.from(context).inflate(R.layout.adapter_item_work_time_pop, null)
    }


    @SuppressLint("SetTextI18n")
    fun addWorkView(popWorkBean: PopWorkBean) {
        val inflate = initLeftChildView()
        mItemLayoutParams.setMargins(context.dp2px(5), context.dp2px(5), context.dp2px(5), context.dp2px(5))
        inflate.layoutParams = mItemLayoutParams
        val viewById = inflate.findViewById<TextView>(R.id.carLicenseTv)
        val statusTv = inflate.findViewById<TextView>(R.id.tv_status)
        // The click handler reads the ids back from the tag, so it needs no reference to the bean;
        // the second value is null when there is no rescue task.
        inflate.tag = Pair(popWorkBean.carId, popWorkBean.rescueTaskNo)
        viewById.text = popWorkBean.plateNum
        // A rescue task number marks the car as being rescued; without one, the car is shown as
        // operating.
        if (popWorkBean.rescueTaskNo != null) {
            statusTv.setText(R.string.rescuing_car)
            statusTv.setTextColor(ContextCompat.getColor(context, R.color.cff0400))
        } else {
            statusTv.setText(R.string.operating_car)
            statusTv.setTextColor(ContextCompat.getColor(context, R.color.c14db4d))
        }
        addView(inflate)
        inflate.setOnClickListener {
            it.tag.run {
                val pair = this as Pair<String, String>
                mClickView(pair.first, pair.second)
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun addWorkTimeView(popWorkBean: PopWorkBean) {
        val inflate = initRightChildView()
        mItemLayoutParams.setMargins(context.dp2px(5), context.dp2px(5), context.dp2px(5), context.dp2px(5))
        inflate.layoutParams = mItemLayoutParams
        val viewById = inflate.findViewById<TextView>(R.id.carLicenseTv)
        val statusTv = inflate.findViewById<TextView>(R.id.tv_time)
        inflate.tag = Pair(popWorkBean.carId, popWorkBean.rescueTaskNo)
        viewById.text = popWorkBean.plateNum

        // An item with no countdown just shows the taking-car text and starts no timer.
        if (popWorkBean.countdown == null) {
            statusTv.text = resources.getString(R.string.taking_car)
        } else {
            // The countdown is given in seconds and the timer ticks once a second. Every timer is
            // kept so that all of them can be cancelled.
            val countDownTimer = PopWorkTimerCount(popWorkBean.countdown!!.toLong()*1000,1000)
            mCountDownTimers.add(countDownTimer)
            with(countDownTimer) {
                // Each tick writes the remaining time to the label. On finish, the timer is
                // cancelled, the car id goes to the auto-cancel callback and the item is removed;
                // the timer itself stays in the list.
                updateTimerStatus {
                    statusTv.text = it.first
                    if (it.second) {
                        cancel()
                        inflate.tag.run {
                            val pair = this as Pair<String, String>
                            mCancelTask?.invoke(pair.first)
                        }
                        removeView(inflate)
                    }
                }
                start()
            }
        }


        addView(inflate)
        inflate.setOnClickListener {
            it.tag.run {
                val pair = this as Pair<String, String>
                mClickView(pair.first, pair.second)
            }
        }
    }


    /**
     * Cancels every timer, then drops all items.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCountDownTimers.forEach { it.cancel() }
        mCountDownTimers.clear()
        removeAllViews()
    }


    fun autoCancel(cancelTask: (String) -> Unit) {
        mCancelTask = cancelTask
    }


    fun clickPopWorkView(clickView: (carId: String, rescueNo: String?) -> Unit) {
        mClickView = clickView
    }



}
