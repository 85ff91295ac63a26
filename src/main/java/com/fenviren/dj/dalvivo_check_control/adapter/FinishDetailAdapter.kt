/*
 * Fills each row of a finished-work ranking with a task type's icon, its name and a completed
 * count suffixed with 单. The first three rows are drawn bold, and the enabled state alternates
 * between even and odd rows over a shared background resource. Every branch sets the icon,
 * padding, typeface and enabled state, so a recycled row carries nothing over from its previous
 * item.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeIconEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.model.FinishDetailBean

class FinishDetailAdapter(val context: Context, dataList: MutableList<FinishDetailBean>?) : BaseQuickAdapter<FinishDetailBean, BaseViewHolder>(R.layout.adapter_item_finish_detail, dataList) {
    override fun convert(helper: BaseViewHolder, item: FinishDetailBean?) {
        val tv_work_type = helper.getView<TextView>(R.id.tv_work_type)
        val tv_finish_work_num = helper.getView<TextView>(R.id.tv_finish_work_num)
        item?.let {
            // A null count is shown as 0单.
            helper.setText(R.id.tv_finish_work_num, "${it.count ?: 0}单")
            val iconResId = WorkTypeIconEnum.getTypeResId(it.taskType)
            // A result of 0 means no icon for this task type, so a recycled row's icon is cleared
            // rather than passing resource 0 to getDrawable.
            if (iconResId != 0) {
                tv_work_type.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, iconResId), null, null, null)
                tv_work_type.compoundDrawablePadding = context.dp2px(10)
            } else {
                tv_work_type.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tv_work_type.compoundDrawablePadding = 0
            }

            tv_work_type.text = WorkTypeEnum.getTypeValue(it.taskType)
            // Positions 0, 1 and 2 are bold. Both typefaces are set back to normal in the else
            // branch because rows are reused.
            if (helper.layoutPosition < 3) {
                tv_work_type.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv_finish_work_num.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            } else {
                tv_work_type.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tv_finish_work_num.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            helper.itemView.setBackgroundResource(R.drawable.sel_rank_item_bg)
            // Rows 0, 2 and 4 end up enabled and rows 1, 3 and 5 disabled. Any visual alternation
            // comes from how the background resource draws those two states.
            helper.itemView.isEnabled = helper.layoutPosition % 2 == 0
        }
    }


}
