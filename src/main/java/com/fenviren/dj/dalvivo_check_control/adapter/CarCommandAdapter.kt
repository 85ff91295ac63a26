/*
 * Lists remote vehicle commands, showing each command's title in a row whose whole container is
 * registered for child clicks. The tips view is hidden on every bind and shown only when the
 * command value equals the force-open-door or force-close-door command.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.bluetooth.BleCommandEnum
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.model.CarDevBean

// 车辆远程控车菜单item的适配器
class CarCommandAdapter(context: Context, dataList: List<CarDevBean.CarCommandInfo>?)
    : BaseQuickAdapter<CarDevBean.CarCommandInfo, BaseViewHolder>(R.layout.adapter_item_car_command, dataList) {

    override fun convert(helper: BaseViewHolder, item: CarDevBean.CarCommandInfo) {
        helper.addOnClickListener(R.id.cl_command_view)
        val tvTips = helper.getView<TextView>(R.id.tv_tips)
        // Resetting to GONE first clears a tip left over from a recycled force-door row.
        tvTips.visibility = View.GONE
        helper.setText(R.id.tv_command_desc, item.optTitle)

        //强制开关门时显示提示
        if (item.optType == BleCommandEnum.FORCE_OPENDOOR.command || item.optType == BleCommandEnum.FORCE_CLOSEDOOR.command) {
            tvTips.visibility = View.VISIBLE
        }
    }
}
