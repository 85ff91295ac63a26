/*
 * Binds the cars at one nearby parking point into rows with the plate, type, power label,
 * sub-status, a traffic-restriction tag and an area chosen by showType. showType picks one of four
 * layouts: user in use, worker busy, a nested task list, or a no-task text. Every conditional view
 * is set on every bind, because a recycled row would otherwise keep the previous car's state.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.interceptOnTouchListener
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingInfo

class NearParkingCarListAdapter (val context: Context, carInfoList: MutableList<NearParkingInfo.CarInfo>?)
    : BaseQuickAdapter<NearParkingInfo.CarInfo, BaseViewHolder>(R.layout.adapter_item_near_parking_car_list, carInfoList) {

    override fun convert(helper: BaseViewHolder, item: NearParkingInfo.CarInfo) {
        val recyclerViewWork = helper.getView<RecyclerView>(R.id.recyclerView_work)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        val tvLimitTag = helper.getView<TextView>(R.id.tv_limit_tag)
        // 电池的格式化
        val powerName = item.powerName.getPowerName(item.energy);
        helper.setText(R.id.tv_plate_num, item.plateNum)
                .setText(R.id.tv_car_info, "${item.carTypeName}·$powerName·")
                .setText(R.id.tv_car_sub_status, item.substateName)
        tvCarSubStatus.setCarStatusColor()
        //限行
        item.trafficRestriction?.let {
            helper.setGone(R.id.tv_limit_tag, true)
            when {
                // The combined case must be tested before today and tomorrow alone. Otherwise a
                // car restricted on both days would get only the today label.
                it.today && it.tomorrow -> {
                    helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_today_tomorrow))
                    tvLimitTag.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
                }
                it.today -> {
                    helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_today))
                    tvLimitTag.setBackgroundResource(R.drawable.shape_limit_today_text_bg)
                }
                it.tomorrow -> {
                    helper.setText(R.id.tv_limit_tag, context.getString(R.string.limit_tomorrow))
                    tvLimitTag.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
                }
                else -> helper.setGone(R.id.tv_limit_tag, false)
            }
        } ?: helper.setGone(R.id.tv_limit_tag, false)
        // carWork  为空 不显示列表
        recyclerViewWork.visibility = View.GONE
        // These views are looked up fresh on each bind so every showType branch can set them.
        val tvWorkerUserName = helper.getView<TextView>(R.id.tv_woker_user_name)
        val tvCarStatus = helper.getView<TextView>(R.id.tv_car_status)
        val tvNoWork = helper.getView<TextView>(R.id.tv_no_work)
        tvNoWork.visibility = View.GONE
        // showType 1:用户用车   2:运维师
        when (item.showType) {
            // Type 1 keeps the worker-name view visible but empty and shows the fixed in-use
            // status text.
            1 -> {
                tvWorkerUserName.text = ""
                tvWorkerUserName.visibility = View.VISIBLE
                tvCarStatus.text = "用户用车中…"
                tvCarStatus.visibility = View.VISIBLE
            }
            // Type 2 shows the worker's name followed by the · separator, ahead of the in-progress
            // status.
            2 -> {
                tvWorkerUserName.text = "${item.workUserName}·"
                tvWorkerUserName.visibility = View.VISIBLE
                tvCarStatus.text = "运维中…"
                tvCarStatus.visibility = View.VISIBLE
            }
            // Type 3 hides both status views and fills the nested task list, with touch
            // interception set against the row view.
            3 -> {
                getXMLString(R.string.grab_order)
                tvCarStatus.visibility = View.GONE
                tvWorkerUserName.visibility = View.GONE
                context.setCarWorkListView(recyclerViewWork, item.taskSimpleInfoList)
                recyclerViewWork.interceptOnTouchListener(helper.itemView)
            }
            else -> {
                // Any other showType value, including 0, shows the no-task text and hides both
                // status views.
                tvNoWork.visibility = View.VISIBLE
                tvCarStatus.visibility = View.GONE
                tvWorkerUserName.visibility = View.GONE
            }
        }
    }

}
