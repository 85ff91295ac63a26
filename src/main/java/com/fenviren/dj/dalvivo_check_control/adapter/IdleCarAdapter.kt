/*
 * Binds each IdleCarBean into an idle-car row through BaseQuickAdapter's convert callback. The row
 * shows the plate number, the car type name, a power label and a status description. Its reserve
 * button carries the car's id as its view tag, so a child-click handler can tell which car was
 * picked.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.ui.main.bonusdispatch.model.IdleCarBean

class IdleCarAdapter (val context: Context, dataList: MutableList<IdleCarBean>?)
    : BaseQuickAdapter<IdleCarBean, BaseViewHolder>(R.layout.adapter_item_idle_car, dataList) {

    override fun convert(helper: BaseViewHolder, item: IdleCarBean) {
        // Registers the reserve button so its taps go to the adapter's item-child click listener
        // rather than to the row's item click.
        helper.addOnClickListener(R.id.btn_reserve_car)
        val btnReserveCar = helper.getView<Button>(R.id.btn_reserve_car)
        val tvCarInfo = helper.getView<TextView>(R.id.tv_car_info)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        btnReserveCar.tag = item.carId
        helper.setText(R.id.tv_plate_num, item.plateNum)
                .setText(R.id.tv_car_status, item.carTypeName)
        // power is turned into a string before getPowerName formats it with energy, and the
        // trailing · separator is part of the text.
        tvCarInfo.text =  "${item.power.toString().getPowerName(item.energy)}·"
        tvCarSubStatus.text = item.stateDesc
        tvCarSubStatus.setCarStatusColor()
    }
}
