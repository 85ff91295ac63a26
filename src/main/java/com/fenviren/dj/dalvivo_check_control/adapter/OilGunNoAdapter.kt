/*
 * Shows each fuel gun option as a row whose selected state mirrors the bean's selected flag, so a
 * state_selected drawable or colour in the layout can highlight it. Changing the choice means
 * updating the flags and rebinding the rows.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilPricesInfo

class OilGunNoAdapter(context: Context, dataList: MutableList<OilPricesInfo.GunNosInfo>?) :
    BaseQuickAdapter<OilPricesInfo.GunNosInfo, BaseViewHolder>(R.layout.adapter_item_oil_gun_no, dataList) {

    override fun convert(helper: BaseViewHolder, item: OilPricesInfo.GunNosInfo) {
        val itemView = helper.itemView
        itemView.isSelected = item.selected
        helper.setText(R.id.tv_gun_no, item.name)
    }
}
