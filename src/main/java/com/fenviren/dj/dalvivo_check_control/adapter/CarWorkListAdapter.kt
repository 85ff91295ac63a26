/*
 * Binds one work item row: the task type label and the score both go to a single TextView, and the
 * same childTaskType picks an optional left icon from WorkTypeIconEnum.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeIconEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.common.extra.showWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.WorkDescInfo

class CarWorkListAdapter(val context: Context, dataList: List<WorkDescInfo>?) :
    BaseQuickAdapter<WorkDescInfo, BaseViewHolder>(R.layout.adapter_item_car_work_list, dataList) {
    override fun convert(helper: BaseViewHolder, item: WorkDescInfo) {
        val tvWorkInfo = helper.getView<TextView>(R.id.tv_work_info)
        tvWorkInfo.text = WorkTypeEnum.getTypeValue(item.childTaskType)
        tvWorkInfo.showWorkPointsDesc(item.score)

        val typeResId = WorkTypeIconEnum.getTypeResId(item.childTaskType)
        // A resource id of 0 means no icon for this task type, so a recycled row's icon is cleared.
        if (typeResId != 0) {
            // The icon is set with its intrinsic bounds, so its size comes from the drawable
            // itself.
            val drawable = ContextCompat.getDrawable(context, typeResId)
            tvWorkInfo.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            // The 5 dp gap is only applied next to an icon, and the else branch resets it to 0 so
            // that a recycled row without an icon does not keep the gap.
            tvWorkInfo.compoundDrawablePadding = context.dp2px(5)
        } else {
            tvWorkInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvWorkInfo.compoundDrawablePadding = 0
        }
    }
}
