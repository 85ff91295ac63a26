/*
 * Binds LimitCarInfo items into rows showing the plate, car type, parking name with formatted
 * distance, status text and a traffic-restriction tag. Each bind sets every conditional view
 * explicitly, because a recycled row keeps the visibility and background left by the item shown
 * before.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.LimitCarBean

class LimitCarAdapter(val context: Context, dataList: MutableList<LimitCarBean.LimitCarInfo>?)
    :BaseQuickAdapter<LimitCarBean.LimitCarInfo, BaseViewHolder>(R.layout.adapter_item_limit_car, dataList) {

    override fun convert(helper: BaseViewHolder, item: LimitCarBean.LimitCarInfo) {
        val tvLimitTag = helper.getView<TextView>(R.id.tv_limit_tag)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        // Hides the divider only on the last row: with 5 items, position 4 gives 4 + 1 == 5, so
        // view_line is gone.
        if (helper.adapterPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        //停车点信息
        val parkingInfo = "${item.parkingName}·${item.distance.toDouble().formatDistance()}"
        // A null carStatusDesc falls back to empty text instead of being shown as null.
        helper.setText(R.id.tv_plate_num, item.plateNum)
                .setText(R.id.tv_car_status, item.carTypeName)
                .setText(R.id.tv_parking_info, parkingInfo)
                .setText(R.id.tv_car_sub_status, item.carStatusDesc ?: "")
        tvCarSubStatus.setCarStatusColor()
        //限行
        item.restrictionResponse?.let { bean ->
            helper.setGone(R.id.tv_limit_tag, true)
            // A car restricted on both days gets the combined text with the tomorrow background.
            // The today-only case is the only one that uses the today background.
            if (bean.today && bean.tomorrow) {
                helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_today_tomorrow))
                tvLimitTag.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
            } else if (bean.today) {
                helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_today))
                tvLimitTag.setBackgroundResource(R.drawable.shape_limit_today_text_bg)
            } else if (bean.tomorrow) {
                helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_tomorrow))
                tvLimitTag.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
            } else {
                helper.setGone(R.id.tv_limit_tag, false)
            }
        } ?: helper.setGone(R.id.tv_limit_tag, false)
    }
}
