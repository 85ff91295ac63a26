/*
 * Shows demand statistics per grid: the grid name, a time description and one text line for each
 * entry of the item's parkingOrderCount map, written as key*value.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.CarDemandStatisticsBean

/**
 * 车辆需求统计
 */
class CarDemandStatisticsAdapter(val context: Context, dataList: List<CarDemandStatisticsBean>?) :
        BaseQuickAdapter<CarDemandStatisticsBean, BaseViewHolder>(R.layout.adapter_item_car_demand_statistics, dataList) {

    override fun convert(helper: BaseViewHolder, item: CarDemandStatisticsBean) {
        helper.setText(R.id.tv_gird_name,item.gridName)
                .setText(R.id.tv_time,item.dateTimeDesc)
                .setText(R.id.tv_car_info,"")

        val tvCarInfo = helper.getView<TextView>(R.id.tv_car_info)

        val builder = StringBuilder()
        var i = 0
        val iterator = item.parkingOrderCount.iterator()
        while (iterator.hasNext()){
            val entry = iterator.next()
            builder.append("${entry.key}*${entry.value}")

            // The counter puts a newline between entries but not after the last one, e.g. a map
            // {A=2, B=1} becomes "A*2\nB*1" in the map's iteration order; an empty map leaves the
            // text empty.
            i++
            if (i <item.parkingOrderCount.size){
                builder.append("\n")
            }
        }

        tvCarInfo.text = builder.toString()
    }
}
