/*
 * Binds abnormal-check items to rows, showing each item's image and description resources plus a
 * section title chosen only by layout position. Positions 0–2 and 6–8 keep the title view visible,
 * with heading text only on the first row of each group; every other position hides the title.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.AbnormalCheckCarBean

// 异常审核车辆item的适配器
class AbnormalCheckCarAdapter(context: Context, dataList: List<AbnormalCheckCarBean>?)
    : BaseQuickAdapter<AbnormalCheckCarBean, BaseViewHolder>(R.layout.adapter_item_abnormal_check_car, dataList) {

    override fun convert(helper: BaseViewHolder, item: AbnormalCheckCarBean) {
        val ivDesc = helper.getView<ImageView>(R.id.iv_desc)
        val tvDesc = helper.getView<TextView>(R.id.tv_desc)

        //车辆问题
        if (helper.layoutPosition in 0..2) {
            helper.setGone(R.id.tv_title, true)
            if (helper.layoutPosition == 0) {
                helper.setText(R.id.tv_title, "车辆问题")
            } else {
                helper.setText(R.id.tv_title, "")
            }
        } else if (helper.layoutPosition in 6..8) {
            helper.setGone(R.id.tv_title, true)
            if (helper.layoutPosition == 6) {
                helper.setText(R.id.tv_title, "其他问题")
            } else {
                helper.setText(R.id.tv_title, "")
            }
        } else {
            helper.setGone(R.id.tv_title, false)
        }

        ivDesc.setImageResource(item.imgResId)
        tvDesc.setText(item.descResId)
    }
}
