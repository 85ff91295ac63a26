/*
 * Binds one sub-task row of a car's detail: its description, a status label, and the task type
 * name with its icon. The status text starts as WorkTypeStatusEnum's text for taskFinishFlag. It
 * is replaced by a score for finished tasks, or for the two reserve-transfer types when the task
 * is not finished.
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
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarDetailBean

/**
 * 作业类型列表适配器
 */
class WorkTypeAdapter(val context: Context, dataList: List<CarDetailBean.CarList>?) : BaseQuickAdapter<CarDetailBean.CarList, BaseViewHolder>(R.layout.adapter_item_work_type, dataList) {

    override fun convert(helper: BaseViewHolder, carDetailBean: CarDetailBean.CarList) {
        val tvWorkType = helper.getView<TextView>(R.id.tv_work_type)
        val tvWorkStatus = helper.getView<TextView>(R.id.tv_work_type_status)

        helper.setText(R.id.tv_work_type_desc, carDetailBean.taskFinishDesc)

        // The status view starts disabled only when the flag equals UNFINISH's key. The
        // reserve-transfer branch below enables it again.
        tvWorkStatus.isEnabled = carDetailBean.taskFinishFlag == null || carDetailBean.taskFinishFlag != WorkTypeStatusEnum.UNFINISH.typeKey
        var statusDesc = WorkTypeStatusEnum.getTypeValue(carDetailBean.taskFinishFlag)
        tvWorkStatus.text = statusDesc
        // A null score counts as 0.0, so a finished task without a score shows "+0.0分".
        val score: Double = carDetailBean.score ?: 0.0
        if (carDetailBean.taskFinishFlag != null && WorkTypeStatusEnum.FINISH.typeKey == carDetailBean.taskFinishFlag) {
            // Non-negative scores get a plus sign, so 3.5 gives "+3.5分". A score of -2.0 gives
            // "-2.0分" because toString already includes the minus.
            statusDesc = if (score >= 0) {
                "+" + score.toString() + "分"
            } else {
                score.toString() + "分"
            }
        } else if (carDetailBean.childTaskType == WorkTypeEnum.RESERVE_TRANSFER.typeKey || carDetailBean.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey) {
            statusDesc = score.toString() + "分"
            tvWorkStatus.isEnabled = true
        }

        // This overwrites the enum text set above with the score text whenever a branch applied.
        // When no branch applied, the enum text stays.
        tvWorkStatus.text = statusDesc
        val workTypeDesc = WorkTypeEnum.getTypeValue(carDetailBean.childTaskType)
        tvWorkType.text = workTypeDesc
        val iconRes = WorkTypeIconEnum.getTypeResId(carDetailBean.childTaskType)
        // The icon is set only when iconRes is non-zero; otherwise a recycled row's icon is cleared.
        if (iconRes != 0) {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, iconRes), null, null, null)
            tvWorkType.compoundDrawablePadding = context.dp2px(8)
        } else {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvWorkType.compoundDrawablePadding = 0
        }
    }
}
