/*
 * Binds each MaterialInfoBean into a selectable text chip whose selected state follows the item's
 * isSelected flag. Taps on the chip go to the adapter's child-click listener.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model.MaterialInfoBean

class MaterialAdapter(context: Context, dataList: MutableList<MaterialInfoBean>?)
    : BaseQuickAdapter<MaterialInfoBean, BaseViewHolder>(R.layout.adapter_item_material, dataList) {
    override fun convert(helper: BaseViewHolder, item: MaterialInfoBean) {
        val tvMaterial = helper.getView<TextView>(R.id.tv_material)
        helper.addOnClickListener(R.id.tv_material)
        helper.setText(R.id.tv_material, item.materielTitle)
        // Selection is cleared first so a recycled view that was selected for another item does
        // not stay selected.
        tvMaterial.isSelected = false
        if (item.isSelected) {
            tvMaterial.isSelected = true
        }
    }
}
