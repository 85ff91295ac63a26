/*
 * Binds each task row of a list, choosing from the task's type and its finish and refuel flags
 * whether the row shows an action button or a status label, which icon and type label it has, and
 * how the description is coloured and underlined. convert first resets everything a recycled row
 * may still carry, such as paint flags, the description tag and view visibility. It then applies
 * the finished or unfinished enabled state and colours, and finally lets the per-type branch
 * override them. Clicks on the button and on the description go to the base adapter's child-click
 * listener, and view tags pass the task number or parking id to it.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeIconEnum
import com.fenviren.dj.dalvivo_check_control.bean.WorkTypeStatusEnum
import com.fenviren.dj.dalvivo_check_control.common.extra.dp2px
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.TakingCarBean

/**
 * The context resolves the colours, drawables, strings and dp sizes used on every bind.
 */
class WorkingTypeAdapter(val context: Context, dataList: List<TakingCarBean.CarWorkList>?) :
        BaseQuickAdapter<TakingCarBean.CarWorkList, BaseViewHolder>(R.layout.adapter_item_working_type, dataList) {

    /**
     * Runs for each row bind on recycled views, so any property that one branch sets must be reset
     * before the branches, or it leaks into the next item shown in that view.
     */
    override fun convert(helper: BaseViewHolder, item: TakingCarBean.CarWorkList) {
        // Registers both views for child-click callbacks, where the handler can read the tags set
        // below.
        helper.addOnClickListener(R.id.tv_take_photo)
              .addOnClickListener(R.id.tv_work_type_desc)
        val tvWorkType = helper.getView<TextView>(R.id.tv_work_type)
        val tvWorkTypeDesc = helper.getView<TextView>(R.id.tv_work_type_desc)
        val tvWorkTypeStatus = helper.getView<TextView>(R.id.tv_work_type_status)
        val tvTakePhoto = helper.getView<TextView>(R.id.tv_take_photo)
        //先恢复原样
        val paint = tvWorkTypeDesc.paint
        // Assigning 0 drops the underline that the transfer branch may have left on a recycled
        // row, and also drops anti-aliasing, which that branch turns back on.
        paint.flags = 0
        tvWorkTypeDesc.text = item.taskFinishDesc
        // An empty tag means no parking id unless the transfer branch sets one.
        tvWorkTypeDesc.tag = ""

        var descColor = R.color.c9DAFBD
        var statusColor = R.color.c9DAFBD
        // Only an exact match with the finish key counts as finished, so a null flag or any other
        // value takes the unfinished path.
        if (item.taskFinishFlag != null && item.taskFinishFlag == WorkTypeStatusEnum.FINISH.typeKey) {
            tvWorkType.isEnabled = false
            tvWorkTypeDesc.isEnabled = false
            tvWorkTypeStatus.isEnabled = true
            tvWorkTypeStatus.setText(R.string.work_status_finished)
        } else {
            tvWorkType.isEnabled = true
            tvWorkTypeDesc.isEnabled = true
            tvWorkTypeStatus.isEnabled = false
            tvWorkTypeStatus.setText(R.string.work_status_unfinished)
            // Unfinished rows get a darker description and a highlighted status, while finished
            // rows keep the grey set above.
            descColor = R.color.c494949
            statusColor = R.color.cff8a34
        }
        tvWorkTypeDesc.setTextColor(ContextCompat.getColor(context, descColor))
        tvWorkTypeStatus.setTextColor(ContextCompat.getColor(context, statusColor))
        //拍照隐藏
        tvTakePhoto.visibility = View.GONE
        tvWorkTypeStatus.visibility = View.VISIBLE
        //图标
        val typeResId = WorkTypeIconEnum.getTypeResId(item.childTaskType)
        // Zero means no icon is mapped for this type, so a recycled row's icon is cleared.
        if (typeResId != 0) {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, typeResId),
                    null, null, null)
            // Puts a 10dp gap between the icon and the text.
            tvWorkType.compoundDrawablePadding = context.dp2px(10)
        } else {
            tvWorkType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvWorkType.compoundDrawablePadding = 0
        }
        //类型
        tvWorkType.text = WorkTypeEnum.getTypeValue(item.childTaskType)

        // Each type key selects one branch, and a type not listed here keeps the defaults set
        // above.
        if (item.childTaskType == WorkTypeEnum.CLEAN.typeKey) {//去清洁
            //已结束任务就不用拍照了
            if (item.taskFinishFlag == null || item.taskFinishFlag != WorkTypeStatusEnum.FINISH.typeKey) {
                tvTakePhoto.text = context.getString(R.string.take_photo)
                // A null task number becomes an empty tag, so the click handler always reads a
                // string.
                tvTakePhoto.tag = item.taskNo ?: ""
                tvTakePhoto.visibility = View.VISIBLE
                tvWorkTypeStatus.visibility = View.GONE
            }
        } else if (item.childTaskType == WorkTypeEnum.OIL.typeKey) {//去加油
            //已结束任务就不显示加油了
            if (item.taskFinishFlag == null || item.taskFinishFlag != WorkTypeStatusEnum.FINISH.typeKey) {
                //加完油或者不加油都不显示
                if (item.refuelFlag == null || item.refuelFlag != 2) {
                    // Traced cases: with a null refuelFlag the start-oil button shows, with the
                    // finish key the row is drawn as finished using fixed status text, and with 2
                    // the outer check skips both, leaving the defaults.
                    if (item.refuelFlag == null || item.refuelFlag != WorkTypeStatusEnum.FINISH.typeKey) {
                        tvTakePhoto.text = context.getString(R.string.start_oil)
                        tvTakePhoto.tag = item.taskNo ?: ""
                        tvTakePhoto.visibility = View.VISIBLE
                        tvWorkTypeStatus.visibility = View.GONE
                    } else {
                        // This overrides the unfinished enabled states and colours applied earlier
                        // for this row.
                        tvWorkType.isEnabled = false
                        tvWorkTypeDesc.isEnabled = false
                        tvWorkTypeStatus.isEnabled = true
                        tvWorkTypeStatus.text = "已加油"
                        tvWorkTypeDesc.setTextColor(ContextCompat.getColor(context, R.color.c9DAFBD))
                        tvWorkTypeStatus.setTextColor(ContextCompat.getColor(context, R.color.c9DAFBD))
                    }
                }
            }
        } else if (item.childTaskType == WorkTypeEnum.CHECK.typeKey
                || item.childTaskType == WorkTypeEnum.CHECK_ABNORMAL_REMOVE.typeKey
                || item.childTaskType == WorkTypeEnum.CHECK_CANCEL_TIMES.typeKey) {//去检车
            // All three check types show the check button whatever the finish flag is.
            tvTakePhoto.text = context.getString(R.string.check)
            tvTakePhoto.visibility = View.VISIBLE
            tvWorkTypeStatus.visibility = View.GONE
        } else if (item.childTaskType == WorkTypeEnum.ACTIVITY_RESERVE_TRANSFER.typeKey) {//预约转活动车调度回网点
            // This type shows the photo button whatever the finish flag is.
            tvTakePhoto.text = context.getString(R.string.take_photo)
            tvTakePhoto.tag = item.taskNo ?: ""
            tvTakePhoto.visibility = View.VISIBLE
            tvWorkTypeStatus.visibility = View.GONE
        } else if (item.childTaskType == WorkTypeEnum.ASSIGN_TRANSFER.typeKey) {//往多个网点移车
            if (item.taskFinishFlag == null || item.taskFinishFlag != WorkTypeStatusEnum.FINISH.typeKey) {
                // Example: if listParkings is null, its size counts as 0, so the tag receives
                // parkingId; with 2 or more entries, the description becomes a fixed prompt
                // instead.
                if ((item.listParkings?.size ?: 0) > 1) {
                    tvWorkTypeDesc.text = "点击查看可调度到的网点"
                } else {
                    tvWorkTypeDesc.tag = item.parkingId
                }
                val checkedColor = ContextCompat.getColor(context, R.color.c3da7f6)
                tvWorkTypeDesc.setTextColor(checkedColor)
                val paint = tvWorkTypeDesc.paint
                paint.color = checkedColor
                // The paint is tinted and underlined to look like a link, and anti-aliasing is set
                // again because assigning flags replaced it.
                paint.flags = Paint.UNDERLINE_TEXT_FLAG
                paint.isAntiAlias = true
            } else {
                if ((item.listParkings?.size ?: 0) > 1) {
                    // On a finished row, the description is re-enabled and styled only when
                    // several parkings exist, so that list can still be opened; otherwise it stays
                    // disabled and plain.
                    tvWorkTypeDesc.isEnabled = true
                    tvWorkTypeDesc.text = "点击查看可调度到的网点"
                    val checkedColor = ContextCompat.getColor(context, R.color.c3da7f6)
                    tvWorkTypeDesc.setTextColor(checkedColor)
                    val paint = tvWorkTypeDesc.paint
                    paint.color = checkedColor
                    paint.flags = Paint.UNDERLINE_TEXT_FLAG
                    paint.isAntiAlias = true
                }
            }
        }
    }
}
