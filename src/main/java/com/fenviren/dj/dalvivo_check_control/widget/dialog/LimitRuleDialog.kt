/*
 * Shows a panel pinned to the top-right edge, 220 dp wide and full height, with two options tagged
 * 1 and 2 that the user can toggle. Confirming passes the tag of the one selected option to
 * selected, or null when both are selected. setSelectData restores an earlier choice, and show and
 * dismiss set up and release the immersion bar around the dialog.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import kotlinx.android.synthetic.main.dialog_limit_rule.*

class LimitRuleDialog(
    val activity: Activity,
    val selected: (Int?) -> Unit
) : Dialog(activity, R.style.BaseDialogStyle) {

    // Setup runs at construction, so setSelectData can be called on a new instance before show.
    init {
        initDialog()
    }

    override fun show() {
        super.show()
        // This runs after super.show, so the dialog window already exists when the bars are
        // hidden.
        ImmersionBar.with(activity, this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun dismiss() {
        super.dismiss()
        ImmersionBar.destroy(activity, this)
    }

    private fun initDialog() {
        // initView must run first, because initData and initListener look up the views in the
        // content view it sets.
        initView()
        initData()
        initListener()
    }

    private fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_limit_rule, null)
        setContentView(view)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setLayout(context.dp2px(220), WindowManager.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.TOP or Gravity.END)
        window?.setWindowAnimations(R.style.RightDialogAnimation)

        // These tags are the values sent to selected and compared in setSelectData.
        tv_limit_today.tag = 1
        tv_limit_tomorrow.tag = 2
    }

    private fun initData() {
        // By default both options are selected, which is reported as null on confirm.
        tv_limit_today.isSelected = true
        tv_limit_tomorrow.isSelected = true
    }

    private fun initListener() {
        iv_close.clickWithTrigger {
            dismiss()
        }
        tv_reset.clickWithTrigger {
            initData()
        }
        // at least one of the two options always stays selected
        tv_limit_today.clickWithTrigger {
            // A selected option turns off only when the other option is on. With both on, tapping
            // today turns today off; tapping tomorrow then leaves tomorrow on.
            it.isSelected = if (it.isSelected) !tv_limit_tomorrow.isSelected else true
        }
        tv_limit_tomorrow.clickWithTrigger {
            it.isSelected = if (it.isSelected) !tv_limit_today.isSelected else true
        }
        btn_sure.clickWithTrigger {
            val tag = if (tv_limit_today.isSelected && tv_limit_tomorrow.isSelected)
                null
            else
                if (tv_limit_today.isSelected) tv_limit_today.tag as Int else tv_limit_tomorrow.tag as Int
            selected(tag)
            dismiss()
        }
    }

    fun setSelectData(limit: Int?) {
        if (limit == null) {
            initData()
        } else {
            // Only 1 matches today's tag, so any other non-null value selects tomorrow alone.
            if (limit == tv_limit_today.tag) {
                tv_limit_today.isSelected = true
                tv_limit_tomorrow.isSelected = false
            } else {
                tv_limit_today.isSelected = false
                tv_limit_tomorrow.isSelected = true
            }
        }
    }
}
