/*
 * Lists fuel grades by name and copies each bean's selected flag onto the row view's selected
 * state. The highlighted row therefore follows the data and changes only when the flags change and
 * the row is rebound.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilPricesInfo

class OilNoAdapter(context: Context, dataList: MutableList<OilPricesInfo>?) :
    BaseQuickAdapter<OilPricesInfo, BaseViewHolder>(R.layout.adapter_item_oil_no, dataList) {

    override fun convert(helper: BaseViewHolder, item: OilPricesInfo) {
        val itemView = helper.itemView
        itemView.isSelected = item.selected
        helper.setText(R.id.tv_oil_no, item.oilName)
    }
}
