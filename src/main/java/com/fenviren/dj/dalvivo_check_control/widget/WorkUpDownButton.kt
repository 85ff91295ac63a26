/*
 * A Button that flips between the work_up and work_down labels, keeping isSelected true only for
 * work_down so the background selector can tell the two apart, and passes the new state to a
 * callback.
 */
package com.fenviren.dj.dalvivo_check_control.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString

/**
 * 上下班打卡按钮
 */
class WorkUpDownButton : Button {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        text = getXMLString(R.string.work_up)
        isSelected = false
        setBackgroundResource(R.drawable.sel_work_up_down_btn_bg)
    }

    /**
     * 上下班打卡按钮状态改变
     */
    fun startWorkUpOrDown(selected: (Boolean) -> Unit) {
        // The label, not isSelected, picks the branch, so any text other than work_up is treated
        // as work_down.
        if (text == getXMLString(R.string.work_up)) {
            text = getXMLString(R.string.work_down)
            isSelected = true
        } else {
            text = getXMLString(R.string.work_up)
            isSelected = false
        }
        selected(isSelected)
    }
}
