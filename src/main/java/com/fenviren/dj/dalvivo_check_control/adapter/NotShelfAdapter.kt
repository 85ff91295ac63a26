/*
 * Reuses the no-order row layout to list CancelTimesCarInfo cars, showing plate, type, parking
 * lot, status description and energy, then colouring the status. The divider is hidden only under
 * the last item, and the shared stop-time field is always set to an empty string.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.CancelTimesCarBean

class NotShelfAdapter(val context: Context, dataList: MutableList<CancelTimesCarBean.CancelTimesCarInfo>?) :
    BaseQuickAdapter<CancelTimesCarBean.CancelTimesCarInfo, BaseViewHolder>(R.layout.adapter_item_no_order, dataList) {

    override fun convert(helper: BaseViewHolder, item: CancelTimesCarBean.CancelTimesCarInfo) {
        val tvCarStatusInfo = helper.getView<TextView>(R.id.tv_car_status_info)
        // With 3 items, only position 2 satisfies adapterPosition + 1 == data.size and loses its
        // divider.
        if (helper.adapterPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        val powerName = item.powerName?.getPowerName(item.energy)
        helper.setText(R.id.tv_plate_num, item.plateNum)
            .setText(R.id.tv_car_type_info, item.carTypeName)
            .setText(R.id.tv_parking_info, item.parkingName)
            .setText(R.id.tv_car_status_info, item.carStatusDesc)
            .setText(R.id.tv_car_energy_info, powerName)
            .setText(R.id.tv_car_stop_time, "")
        // setCarStatusColor runs after carStatusDesc has been written to the same TextView.
        tvCarStatusInfo.setCarStatusColor()
    }
}
