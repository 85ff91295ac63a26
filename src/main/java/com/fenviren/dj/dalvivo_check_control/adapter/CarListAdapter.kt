/*
 * Binds one row per car with its plate number, power text, sub-status, type and parking time, a
 * traffic-restriction badge, the charge task time and an action area chosen by showType. Each view
 * that a branch may change is either reset at the start of the bind or set in every branch, so
 * recycled rows do not keep state from earlier cars. showType 1 and 2 show who is using the car, 2
 * also turns the button into a call button, 3 lists grabbable tasks in a nested RecyclerView, and
 * any other value offers starting work. Taps on btn_grab_order go to the item-child click
 * listener.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.interceptOnTouchListener
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.ParkingInfo

/**
 * 车辆列表的适配器
 */
class CarListAdapter(val context: Context, carInfoList: MutableList<ParkingInfo.CarInfo>?)
    : BaseQuickAdapter<ParkingInfo.CarInfo, BaseViewHolder>(R.layout.adapter_item_car_list, carInfoList) {

    override fun convert(helper: BaseViewHolder, item: ParkingInfo.CarInfo) {
        val recyclerViewWork = helper.getView<RecyclerView>(R.id.recycler_view_work)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        val tvWorkTime = helper.getView<TextView>(R.id.tv_work_time)
        val tvTrafficLimit = helper.getView<TextView>(R.id.tv_traffic_limit)

        //电量功率
        val powerName = item.powerName.getPowerName(item.energy)

        helper.setText(R.id.tv_car_num, item.plateNum)
                .setText(R.id.tv_car_info, "$powerName·")
                .setText(R.id.tv_car_sub_status, item.substateName)
                .setText(R.id.tv_sub_desc, "${item.carTypeName}·停车${item.parkingTimeDesc}")
                .addOnClickListener(R.id.btn_grab_order)

        //车辆副状态颜色
        tvCarSubStatus.setCarStatusColor()

        //禁行标志
        if (item.trafficRestriction != null) {
            helper.setGone(R.id.tv_traffic_limit, true)
            if (item.trafficRestriction!!.today && item.trafficRestriction!!.tomorrow) {
                helper.setText(R.id.tv_traffic_limit, context.getString(R.string.limit_today_tomorrow))
                tvTrafficLimit.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
            } else if (item.trafficRestriction!!.today) {
                helper.setText(R.id.tv_traffic_limit, context.getString(R.string.limit_today))
                tvTrafficLimit.setBackgroundResource(R.drawable.shape_limit_today_text_bg)
            } else if (item.trafficRestriction!!.tomorrow) {
                helper.setText(R.id.tv_traffic_limit, context.getString(R.string.limit_tomorrow))
                tvTrafficLimit.setBackgroundResource(R.drawable.shape_limit_tomorrow_text_bg)
            } else {
                helper.setGone(R.id.tv_traffic_limit, false)
            }
        } else {
            helper.setGone(R.id.tv_traffic_limit, false)
        }

        //处理工作时间的显示
        tvWorkTime.visibility = View.GONE
        val workTime = item.chargeTaskTime
        if (workTime != null) {
            tvWorkTime.visibility = View.VISIBLE
            if (workTime.contains(",")) {
                val list = workTime.split(",")
                tvWorkTime.text = setSpecifiedTextColor(list[0] + " " + list[1], list[0] + " ", ContextCompat.getColor(context, R.color.c494949))
            } else {
                tvWorkTime.text = workTime
                tvWorkTime.setTextColor(ContextCompat.getColor(context, R.color.cff0400))
            }
        }

        // Hidden by default; only showType 3 fills and shows the nested task list.
        recyclerViewWork.visibility = View.GONE

        val tvWokerUserName = helper.getView<TextView>(R.id.tv_woker_user_name)
        val tvCarStatus = helper.getView<TextView>(R.id.tv_car_status)
        val btnGrabOrder = helper.getView<Button>(R.id.btn_grab_order)
        val tvNoWork = helper.getView<TextView>(R.id.tv_no_work)
        tvNoWork.visibility = View.GONE

        when (item.showType) {
            1 -> {
                //用户用车中
                tvWokerUserName.text = ""
                tvWokerUserName.visibility = View.VISIBLE

                tvCarStatus.text = "用户用车中…"
                tvCarStatus.visibility = View.VISIBLE

                btnGrabOrder.visibility = View.GONE

            }

            2 -> {
                //有运维人员正在对车辆进行接单运维
                tvWokerUserName.text = "${item.workUserName}·"
                tvWokerUserName.visibility = View.VISIBLE

                tvCarStatus.text = "运维中…"
                tvCarStatus.visibility = View.VISIBLE

                btnGrabOrder.text = getXMLString(R.string.call)
                // The button's tag holds the worker's name and phone as a Pair, readable from the
                // view passed to the child click listener.
                btnGrabOrder.tag = Pair(item.workUserName, item.workUserPhone)
                btnGrabOrder.setBackgroundResource(R.drawable.shape_nav_bg)
                btnGrabOrder.setTextColor(ContextCompat.getColor(context, R.color.c272828))
                btnGrabOrder.visibility = View.VISIBLE

            }

            3 -> {
                //有任务待处理，可以抢单
                val grabOrderText = getXMLString(R.string.grab_order)
                btnGrabOrder.visibility = View.VISIBLE
                btnGrabOrder.text = grabOrderText
                btnGrabOrder.setBackgroundResource(R.drawable.shape_grab_order_btn_bg)
                btnGrabOrder.setTextColor(ContextCompat.getColor(context, R.color.cD6E2E5))

                tvCarStatus.visibility = View.GONE
                tvWokerUserName.visibility = View.GONE

                //待领取任务列表
                context.setCarWorkListView(recyclerViewWork, item.taskSimpleInfoList, true)
                recyclerViewWork.interceptOnTouchListener(helper.itemView)

            }

            else -> {
                //无任务待处理
                tvNoWork.visibility = View.VISIBLE

                val grabOrderText = getXMLString(R.string.start_work)
                btnGrabOrder.visibility = View.VISIBLE
                btnGrabOrder.text = grabOrderText
                btnGrabOrder.setBackgroundResource(R.drawable.shape_nav_bg)
                btnGrabOrder.setTextColor(ContextCompat.getColor(context, R.color.c272828))

                tvCarStatus.visibility = View.GONE
                tvWokerUserName.visibility = View.GONE
            }
        }
    }
}
