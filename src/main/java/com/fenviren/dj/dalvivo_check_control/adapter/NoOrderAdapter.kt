/*
 * Binds cars that have no orders into rows. Each row shows plate, car type, parking lot, status,
 * energy and how many hours the car has stood without an order. The status text is then coloured,
 * and the divider under each row is hidden only for the last item.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.NoOrderCarBean

class NoOrderAdapter(val context: Context, dataList: MutableList<NoOrderCarBean.NoOrderCarInfo>?) :
    BaseQuickAdapter<NoOrderCarBean.NoOrderCarInfo, BaseViewHolder>(R.layout.adapter_item_no_order, dataList) {

    override fun convert(helper: BaseViewHolder, item: NoOrderCarBean.NoOrderCarInfo) {
        val tvCarStatusInfo = helper.getView<TextView>(R.id.tv_car_status_info)
        // adapterPosition + 1 == data.size picks out the last row. With 5 items, position 4 hides
        // the divider and positions 0 to 3 show it.
        if (helper.adapterPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        // A null powerName skips getPowerName, so the energy field is bound to null.
        val powerName = item.powerName?.getPowerName(item.energy)
        helper.setText(R.id.tv_plate_num, item.plateNum)
            .setText(R.id.tv_car_type_info, item.carTypeName)
            .setText(R.id.tv_parking_info, item.parkingName)
            .setText(R.id.tv_car_status_info, item.carState ?: "")
            .setText(R.id.tv_car_energy_info, powerName)
            .setText(R.id.tv_car_stop_time, "无订单" + item.parkingTime + "小时")
        tvCarStatusInfo.setCarStatusColor()
    }
}
