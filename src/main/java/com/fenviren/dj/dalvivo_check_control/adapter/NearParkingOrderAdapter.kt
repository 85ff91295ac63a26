/*
 * Fills the info cells of a nearby-parking order panel. Each cell's background and divider
 * alternate by row position, and the second label/value pair is hidden when a bean has no descTwo.
 * The look depends only on layoutPosition, so inserting or reordering rows changes which shape
 * each cell gets.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.base.adapter.BaseAdapter
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingOrderBean

class NearParkingOrderAdapter(context: Context, dataList: MutableList<NearParkingOrderBean>?) :
    BaseAdapter<NearParkingOrderBean>(R.layout.adapter_item_near_parking_info, dataList) {

    override fun handleViewData(helper: BaseViewHolder, data: NearParkingOrderBean) {
        val view: View = helper.itemView
        val layoutPosition = helper.layoutPosition
        // Odd positions take the right-hand shape and show the divider. Even positions hide the
        // divider and take the left-hand shape. For example, position 3 is right and position 4 is
        // left.
        if (layoutPosition % 2 != 0) {
            helper.setGone(R.id.view_line, true)
            view.setBackgroundResource(R.drawable.shape_near_parking_order_item_right_bg)
        } else {
            helper.setGone(R.id.view_line, false)
            view.setBackgroundResource(R.drawable.shape_near_parking_order_item_left_bg)
            // Position 8 is even, so it first gets the left shape and is then overridden with the
            // plain item shape.
            if (layoutPosition == 8) view.setBackgroundResource(R.drawable.shape_near_parking_order_item_bg)
        }
        helper.setText(R.id.tv_desc, data.desc)
            .setText(R.id.tv_desc_one, data.descOne)
            .setText(R.id.tv_desc_one_value, data.descOneValue)
            .setText(R.id.tv_desc_two, data.descTwo)
            .setText(R.id.tv_desc_two_value, data.descTwoValue)
        // Only a null descTwo hides both views; an empty string still shows them.
        if (data.descTwo == null) {
            helper.setGone(R.id.tv_desc_two, false)
            helper.setGone(R.id.tv_desc_two_value, false)
        } else {
            helper.setGone(R.id.tv_desc_two, true)
            helper.setGone(R.id.tv_desc_two_value, true)
        }
    }
}
