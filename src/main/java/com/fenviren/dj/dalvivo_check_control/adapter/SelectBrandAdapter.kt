/*
 * Binds each ChargingBrandBean to one row of adapter_item_select_brand. The row shows the bean's
 * companyName as text and loads its icon into the brand image through the loadBrandImage
 * extension.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.glide.extra.loadBrandImage
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingBrandBean

/**
 * 选择品牌列表适配器
 */
class SelectBrandAdapter(val context: Context,dataList: List<ChargingBrandBean>?) : BaseQuickAdapter<ChargingBrandBean, BaseViewHolder>(R.layout.adapter_item_select_brand, dataList) {

    override fun convert(helper: BaseViewHolder, item: ChargingBrandBean) {
        val iv_brand = helper.getView<AppCompatImageView>(R.id.iv_brand)
        val tv_brand = helper.getView<TextView>(R.id.tv_brand)
        tv_brand.text=item.companyName
        // The context passed to the constructor is kept as a property so it can be handed to the
        // image loader on every bind.
        iv_brand.loadBrandImage(context,item.icon)
    }
}
