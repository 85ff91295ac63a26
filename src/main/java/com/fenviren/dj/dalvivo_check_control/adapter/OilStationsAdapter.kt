/*
 * Lists gas stations with name, address, distance in km, a price and the amount already taken off.
 * The divider is hidden under the last row.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilStationsBean

class OilStationsAdapter(context: Context, dataList: MutableList<OilStationsBean.OilStationsInfo>?) :
    BaseQuickAdapter<OilStationsBean.OilStationsInfo, BaseViewHolder>(R.layout.adapter_item_oil_stations, dataList)  {

    override fun convert(helper: BaseViewHolder, item: OilStationsBean.OilStationsInfo) {
        // The navigation text is registered as a child click, so its taps reach the child-click
        // listener instead of the row click.
        helper.addOnClickListener(R.id.tv_nav_desc)
        // layoutPosition + 1 == data.size marks the last row; for example, position 9 of 10 hides
        // the divider.
        if (helper.layoutPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        helper.setText(R.id.tv_gas_name, item.gasName)
            .setText(R.id.tv_gas_address, item.gasAddress)
            .setText(R.id.tv_distance, "${item.distance}km")
            .setText(R.id.tv_price_desc, "车主邦价¥${item.priceYfq}")
            .setText(R.id.tv_discount_price, "已降¥${item.discountPrice}")
    }
}
