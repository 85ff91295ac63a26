/*
 * Fills each row of a list of vehicle shelf-removal reasons with the item's value text in the
 * tv_content view; no child views are registered for clicks, so any selection comes from the
 * whole-row click listener.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model.CarShelfInfoBean

// 车辆下架原因的适配器
class CarDownReasonsAdapter(val context: Context, dataList: List<CarShelfInfoBean>?)
    : BaseQuickAdapter<CarShelfInfoBean, BaseViewHolder>(R.layout.adapter_item_car_down_reasons, dataList) {

    override fun convert(helper: BaseViewHolder, item: CarShelfInfoBean) {
        val tvMsgStatus = helper.getView<TextView>(R.id.tv_content)
        tvMsgStatus.text = item.value
    }
}
