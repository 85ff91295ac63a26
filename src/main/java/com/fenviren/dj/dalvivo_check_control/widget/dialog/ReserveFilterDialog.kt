/*
 * A bottom sheet lets the user choose one or more of three reservation kinds and reports the
 * choice as a code string. Each kind is a text view whose selected state works as a checkbox and
 * whose tag holds its code. initView inflates the layout and assigns the tags. initListener wires
 * the toggles and the buttons, and setSelectedType restores an earlier choice. Because
 * setSelectedType matches against those tags, it only works once initView has set them.
 */
package com.fenviren.dj.dalvivo_check_control.widget.dialog

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.widget.Button
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.clickWithTrigger
import com.fenviren.dj.dalvivo_check_control.widget.dialog.base.BaseBottomSheetDialog

/**
 * selectedType receives the confirmed filter: an empty string when all three are chosen, one tag
 * such as "2", or two tags joined by a comma such as "2,1".
 */
class ReserveFilterDialog(context: Context, val selectedType: (String) -> Unit) : BaseBottomSheetDialog(context, 0) {
    /**
     * The constructor property selectedType is assigned before this init block runs, so it is
     * already set when initDialog is called.
     */
    init {
        initDialog()
    }

    override fun initDialog() {
        super.initDialog()
    }

    /**
     * The view is inflated with no parent, then set as the dialog's whole content.
     */
    override fun initView() {
        val view = layoutInflater.inflate(R.layout.dialog_reserve_filter, null)
        setContentView(view)
        // These tags are the codes sent to selectedType and matched in setSelectedType, so
        // changing one changes both the output and the restore logic.
        findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag = "2"
        findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag = "1"
        findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag = "4"

    }


    /**
     * The three toggle handlers share one rule: at least one kind stays selected.
     */
    override fun initListener() {
        findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).clickWithTrigger {
            it.isSelected = !it.isSelected
            // If this tap left the other two unselected, the view is forced back on. For example,
            // with only bonus selected, tapping bonus flips it off and then back on.
            if (!findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected &&
                    !findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected) {
                it.isSelected = true
            }

        }
        findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).clickWithTrigger {
            it.isSelected = !it.isSelected
            if (!findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected &&
                    !findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected) {
                it.isSelected = true
            }
        }
        findViewById<AppCompatTextView>(R.id.cb_activity_reserve).clickWithTrigger {
            it.isSelected = !it.isSelected
            if (!findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected &&
                    !findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected) {
                it.isSelected = true
            }
        }
        findViewById<Button>(R.id.btn_cancel).clickWithTrigger {
            dismiss()
        }
        // Confirming maps the selected set to a code string and passes it to selectedType before
        // dismissing.
        findViewById<Button>(R.id.btn_sure).clickWithTrigger {
            // Branch order matters because the first true branch wins. All three are checked first
            // and give "", then the pairs, then the singles. Bonus plus daily gives "2,1", and
            // activity plus daily gives "4,1". If nothing is selected, no branch runs and the
            // callback is skipped.
            when {
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected &&
                        findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected &&
                        findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected -> selectedType("")
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected && findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected -> selectedType.invoke(findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag.toString() + "," + findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag.toString())
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected && findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected -> selectedType.invoke(findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag.toString() + "," + findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag.toString())
                findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected && findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected -> selectedType.invoke(findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag.toString() + "," + findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag.toString())
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected -> selectedType(findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag.toString())
                findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected -> selectedType(findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag.toString())
                findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected -> selectedType(findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag.toString())
            }
            dismiss()
        }
    }

    //设置已经选择的状态类型
    fun setSelectedType(orderType: String) {
        // Accepts the same formats the confirm button produces.
        when {
            // An empty string means no filter, which is shown as all three selected.
            orderType.isEmpty() -> {
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = true
                findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = true
                findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = true
            }
            // A single code is compared with each tag by equality. A code that matches no tag
            // leaves every state as it was.
            !orderType.contains(",") -> when (orderType) {
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag -> {
                    findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = true
                    findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = false
                    findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = false
                }
                findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag -> {
                    findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = false
                    findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = true
                    findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = false
                }
                findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag -> {
                    findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = false
                    findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = false
                    findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = true
                }
            }
            else -> {
                // For a comma list, all views are cleared first. Each view whose tag appears
                // anywhere in the string is then selected, so "2,4" selects bonus and activity.
                findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = false
                findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = false
                findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = false
                if (orderType.contains(findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).tag.toString())) {
                    findViewById<AppCompatTextView>(R.id.cb_bonus_reserve).isSelected = true
                }
                if (orderType.contains(findViewById<AppCompatTextView>(R.id.cb_activity_reserve).tag.toString())) {
                    findViewById<AppCompatTextView>(R.id.cb_activity_reserve).isSelected = true
                }
                if (orderType.contains(findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).tag.toString())) {
                    findViewById<AppCompatTextView>(R.id.cb_daily_rent_reserve).isSelected = true
                }
            }
        }
    }
}
