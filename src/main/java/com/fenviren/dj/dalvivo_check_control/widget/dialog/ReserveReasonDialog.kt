/*
 * Bottom-sheet dialog that collects a typed reason and passes it to callback only once it passes
 * validation. Tapping the confirm button reads the text field. If the cleaned text is empty or
 * isLegalReserve rejects it, a toast is shown and the dialog stays open. Otherwise callback gets
 * the cleaned text and the dialog dismisses.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isLegalReserve
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

/**
 * Description:预约原因
 */
class ReserveReasonDialog(context: Context, val callback: (reason : String) -> Unit) : BaseBottomSheetDialog(context, 0){

    init {
        initDialog()
    }

    /**
     * Trims the field, then removes every remaining space, so " a b " becomes "ab". The view is
     * re-read on each call.
     */
    private fun getMOffShelfReason() = findViewById<EditText>(R.id.et_reason).getTextContent().trim().toString().replace(" ","")

    override fun initDialog() {
        super.initDialog()
    }

    override fun initView() {
        setContentView(layoutInflater.inflate(R.layout.dialog_reserve_reason,null))
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            when{
                getMOffShelfReason().isEmpty() -> context.toast("请填写结束原因")
                !getMOffShelfReason().isLegalReserve() -> context.toast("结束原因只能填写中英文、数字")
                else -> {
                    callback(getMOffShelfReason())
                    dismiss()
                }
            }
        }
    }

    /*定制tips*/
    fun setTips(tips:String? = null){
        // A null argument falls back to the built-in tip text.
        findViewById<TextView>(R.id.tv_tips).text = tips ?: "取消会被扣分，请填写取消原因"
    }

}
