/*
 * Fills an insurance row with a title and an amount text, and switches between the title view and
 * a notice view depending on whether the title is empty.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.base.adapter.BaseAdapter
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model.InsuranceInfoBean

class InsuranceAdapter(context: Context, dataList: MutableList<InsuranceInfoBean>?)
    : BaseAdapter<InsuranceInfoBean>(R.layout.adapter_item_insurance, dataList) {

    override fun handleViewData(helper: BaseViewHolder, data: InsuranceInfoBean) {
        helper.setText(R.id.tv_insurance_title, data.title)
                .setText(R.id.tv_insurance_amount, data.desc)
        // setGone(id, true) shows a view and false hides it, so an empty title hides the title and
        // shows tv_notice. Both branches set both views because rows are recycled.
        if (data.title.isEmpty()) {
            helper.setGone(R.id.tv_insurance_title, false)
            helper.setGone(R.id.tv_notice, true)
        } else {
            helper.setGone(R.id.tv_insurance_title, true)
            helper.setGone(R.id.tv_notice, false)
        }

    }
}
