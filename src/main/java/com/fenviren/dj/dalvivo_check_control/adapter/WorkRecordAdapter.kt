/*
 * Binds a work record row: plate, car type, finish time, and the pick-up and return parking names.
 * It then builds one tag TextView per sub-task in item.list. A sub-task with taskStatus "07" goes
 * into the finished strip and one with "09" into the unfinished strip. Each strip and its title
 * are shown only when at least one sub-task has that status.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeIconEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.workrecord.model.WorkRecordBean

/**
 * 作业记录适配器
 */
class WorkRecordAdapter(val context: Context, dataList: List<WorkRecordBean.RecordInfo>?) : BaseQuickAdapter<WorkRecordBean.RecordInfo, BaseViewHolder>(R.layout.adapter_item_work_record, dataList) {

    override fun convert(helper: BaseViewHolder, item: WorkRecordBean.RecordInfo) {
        val llWorkFinish = helper.getView<LinearLayout>(R.id.ll_work_finish)
        val llWorkUnfinish = helper.getView<LinearLayout>(R.id.ll_work_unfinish)
        val tvWorkFinishTitle = helper.getView<TextView>(R.id.tv_work_finish)
        val tvWorkUnfinish = helper.getView<TextView>(R.id.tv_work_unfinish)
        // Null times and parking names become empty text, so the 取车：/还车： labels still show with
        // nothing after them.
        helper.setText(R.id.tv_license_plate, item.plateNum)
                .setText(R.id.tv_car_model, item.carTypeName)
                .setText(R.id.tv_take_time, item.finishTime ?: "")
                .setText(R.id.tv_take_parking, "取车：" + (item.fromParkingName ?: ""))
                .setText(R.id.tv_return_parking, "还车：" + (item.toParkingName ?: ""))

        // count on a null list gives null, and the check treats that like zero, so the strip is
        // hidden. For example, statuses [07, 09, 07] give 2 finished and 1 unfinished, so both
        // strips show.
        val finishNumber = item.list?.count { it.taskStatus == "07" }
        if (finishNumber != null && finishNumber > 0) {
            llWorkFinish.visibility = View.VISIBLE
            tvWorkFinishTitle.visibility = View.VISIBLE
        } else {
            llWorkFinish.visibility = View.GONE
            tvWorkFinishTitle.visibility = View.GONE
        }

        val unfinishNumber = item.list?.count { it.taskStatus == "09" }
        if (unfinishNumber != null && unfinishNumber > 0) {
            llWorkUnfinish.visibility = View.VISIBLE
            tvWorkUnfinish.visibility = View.VISIBLE
        } else {
            llWorkUnfinish.visibility = View.GONE
            tvWorkUnfinish.visibility = View.GONE
        }

        // A single LayoutParams instance is shared by every tag made in this bind, giving each tag
        // a 10dp right margin.
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, context.dp2px(10), 0)
        // Rows are recycled, so the tags from the previous bind must be removed first. Otherwise
        // tags would pile up on every bind.
        llWorkFinish.removeAllViews()
        llWorkUnfinish.removeAllViews()
        item.list?.forEach {
            val tv_tag = TextView(context)
            tv_tag.layoutParams = lp
            tv_tag.setTextColor(ContextCompat.getColor(context, R.color.c494949))
            tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            tv_tag.gravity = Gravity.CENTER
            // A null childTaskType leaves the tag with empty text and no icon.
            var typeDesc: String? = null
            var typeIcon: Int = 0
            if (it.childTaskType != null) {
                typeDesc = WorkTypeEnum.getTypeValue(it.childTaskType)
                typeIcon = WorkTypeIconEnum.getTypeResId(it.childTaskType)
            }

            tv_tag.text = typeDesc ?: ""
            // An icon id of 0 means no icon. The tag is created fresh on each bind, so there is no
            // old drawable to clear.
            if (typeIcon != 0) {
                tv_tag.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, typeIcon), null, null, null)
                tv_tag.compoundDrawablePadding = context.dp2px(5)
            }
            // A sub-task with any other status still builds a tag, but the tag is never added, so
            // it appears in neither strip.
            if (it.taskStatus == "07") {
                llWorkFinish.addView(tv_tag)
            } else if (it.taskStatus == "09") {
                llWorkUnfinish.addView(tv_tag)
            }
        }

    }
}
