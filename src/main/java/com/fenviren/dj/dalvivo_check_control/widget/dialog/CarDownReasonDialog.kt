/*
 * A bottom sheet for choosing why a car is taken off the shelf. setReasons keeps the list and
 * shows the preselected or first reason; picking in the second dialog replaces that label. When
 * the label reads "其他", a free-text field appears, and its validated content replaces the label
 * text passed to selectedReason on confirm.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.view.View
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.isLegalReserve
import com.fenviren.dj.dalvivo_check_control.common.extra.toast
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog
import kotlinx.android.synthetic.main.dialog_car_down_reason.*

class CarDownReasonDialog(context: Context, val selectedReason: (String) -> Unit): BaseBottomSheetDialog(context, 0) {

    // Lazy, so the picker is built on first tap; its callback writes the chosen reason back into
    // the label.
    private val mShowCarDownReasonsDialog: ShowCarDownReasonsDialog by lazy {
        ShowCarDownReasonsDialog(context, ::tapShowCarDownReasonDialog)
    }

    // Recomputed on every read: trimmed, then all remaining spaces removed, so " a b " yields
    // "ab".
    private val mOffShelfReason: String
    get() {
        return et_down_desc.getTextContent()
            .trim().replace(" ", "")
    }

    private var mReasonsList : List<CarShelfInfoBean>? = null

    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }


    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_car_down_reason, null)
        setContentView(view)
    }

    override fun initListener() {
        tv_down_reason.clickWithTrigger {
            // Does nothing until setReasons has received a non-empty list.
            mReasonsList?.let { mShowCarDownReasonsDialog.setReasonsData(it); mShowCarDownReasonsDialog.show() }
        }

        btn_sure.clickWithTrigger {
            // Must match the literal checked in setDownDescViewVisible, or the field shown and the
            // reason used diverge.
            val reason = if (tv_down_reason.getTextContent() == "其他") {
                // Each failed check returns with a toast and leaves the dialog open.
                if (mOffShelfReason.isEmpty())  { context.toast("请填写下架原因"); return@clickWithTrigger}
                if (!mOffShelfReason.isLegalReserve()) {
                    context.toast("下架原因只能填写中英文、数字")
                    return@clickWithTrigger
                }
                mOffShelfReason
            } else {
                tv_down_reason.getTextContent()
            }

            selectedReason.invoke(reason)

            dismiss()
        }
    }


    fun setReasons(reasons: List<CarShelfInfoBean>?) {
        // A null or empty list leaves the earlier list and label untouched.
        if (reasons == null || reasons.size == 0) return
        mReasonsList = reasons

        // With flags [false, true, true] the second value wins; with none selected, the first
        // value is used.
        val reasonValue = reasons.filter { it.selected }.run {
            if (this.isEmpty()) reasons[0].value else this[0].value
        }

        tv_down_reason.text = reasonValue
        setDownDescViewVisible()
    }


    private fun tapShowCarDownReasonDialog(reason: String) {
        tv_down_reason.text = reason
        setDownDescViewVisible()
    }

    private fun setDownDescViewVisible() {
        // Hidden first, so switching away from "其他" hides a field shown earlier.
        et_down_desc.visibility = View.GONE
        if (tv_down_reason.getTextContent() == "其他") {
            et_down_desc.visibility = View.VISIBLE
        }
    }


}
