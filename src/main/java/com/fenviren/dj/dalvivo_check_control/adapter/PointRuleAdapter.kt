/*
 * Lists work-point rules: base points and point limit with the points suffix, the rule comment,
 * and the child task type as a label with an optional icon. The label text and the icon id both
 * come from lookups on childTaskType, so that one value decides both.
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
import com.fenviren.dj.dalvivo_check_control.ui.main.point.model.PointRuleBean

class PointRuleAdapter(val context: Context, dataList: MutableList<PointRuleBean>?) :
    BaseQuickAdapter<PointRuleBean, BaseViewHolder>(R.layout.adapter_item_point_rule, dataList) {

    override fun convert(helper: BaseViewHolder, item: PointRuleBean) {
        val tvWorkType = helper.getView<TextView>(R.id.tv_work_type)
        // For example, workPoint 3 and workPointLimit 10 show as "3分" and "10分".
        helper.setText(R.id.tv_point_base, "${item.workPoint}分")
            .setText(R.id.tv_point_limit, "${item.workPointLimit}分")
            .setText(R.id.tv_point_rule_desc, item.ruleComment)
        // The label is set on every bind, so a recycled row always shows the current rule's type
        // text.
        val typeValue = WorkTypeEnum.getTypeValue(item.childTaskType)
        tvWorkType.text = typeValue
        // 0 means the child task type has no icon, so a recycled row's icon and padding are cleared.
        val typeResId = WorkTypeIconEnum.getTypeResId(item.childTaskType)
        if (typeResId != 0) {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, typeResId), null, null, null)
            tvWorkType.compoundDrawablePadding = context.dp2px(5)
        } else {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvWorkType.compoundDrawablePadding = 0
        }
    }
}
