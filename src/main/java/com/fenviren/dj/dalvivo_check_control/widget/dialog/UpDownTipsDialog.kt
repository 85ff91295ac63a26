/*
 * A bottom sheet where a radio group picks one of two operations, and the second operation needs a
 * typed reason. The radio listener keeps mOperateType and the visible panel in step. On confirm,
 * the reason is checked only for type 2, then the type and reason go to selectedType before
 * dismiss.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.view.View

import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isLegalReserve
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import kotlinx.android.synthetic.main.dialog_up_down_tips.*

class UpDownTipsDialog(context: Context, val selectedType: (Int, String) -> Unit) : BaseBottomSheetDialog(context, 0) {
    companion object {
        /**
         * Index 0 (value 1) stands for rb_car_up, and index 1 (value 2) for any other checked
         * button.
         */
        val mOperateTypeArray = intArrayOf(1, 2)
    }

    private var mOperateType = 1

    // Recomputed on each read: it trims and removes all spaces, so " a b " becomes "ab" and input
    // made only of spaces counts as empty.
    private val mOffShelfReason: String
        get() = et_down_desc.getTextContent().trim().replace(" ", "")

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        setContentView(layoutInflater.inflate(R.layout.dialog_up_down_tips, null))
        //默认选中上架
        rb_car_up.isChecked = true
        mOperateType = mOperateTypeArray[0]
        tv_up_tips.visibility = View.VISIBLE
        cl_down_tips.visibility = View.GONE
    }

    override fun initListener() {
        //选择上架 下架操作
        rg_car_up_down.setOnCheckedChangeListener { radioGroup, i ->
            et_down_desc.setText("")
            // The field is cleared on every switch, so text typed before a switch is never sent.
            if (i == R.id.rb_car_up) {
                mOperateType = mOperateTypeArray[0]
                tv_up_tips.visibility = View.VISIBLE
                cl_down_tips.visibility = View.GONE
            } else {
                mOperateType = mOperateTypeArray[1]
                tv_up_tips.visibility = View.GONE
                cl_down_tips.visibility = View.VISIBLE
            }
        }
        btn_sure.clickWithTrigger {
            if (mOperateType == mOperateTypeArray[1]) {
                // Both failed checks show a toast and return without calling selectedType, which
                // leaves the dialog open.
                if (mOffShelfReason.isEmpty()) {
                    context.toast("请填写下架原因")
                    return@clickWithTrigger
                }
                if (!mOffShelfReason.isLegalReserve()) {
                    context.toast("下架原因只能填写中英文、数字")
                    return@clickWithTrigger
                }
            }
            // For type 1 the reason is sent unchecked, and it is empty after any radio switch.
            selectedType(mOperateType, mOffShelfReason)
            dismiss()
        }
    }
}
