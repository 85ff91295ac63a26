/*
 * Shows routing search results: each row gives a parking lot's name and a summary of its charging,
 * refuelling and scheduled versus total car counts. The first row carries the "nearest" label and
 * the last row has no divider.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.routingtable.model.RoutingTableBean.RoutingTableInfo

/**
 * 路由搜索结果列表适配器
 *
 * */
class RoutingTableListAdapter(context: Context, dataList: List<RoutingTableInfo>?) : BaseQuickAdapter<RoutingTableInfo, BaseViewHolder>(R.layout.adapter_item_routing_table_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: RoutingTableInfo) {

        // The "nearest" tag is visible only at position 0.
        if (helper.layoutPosition == 0) {
            helper.setGone(R.id.tv_nearest, true)
        } else {
            helper.setGone(R.id.tv_nearest, false)
        }

        // The divider is hidden only on the final row, where position + 1 equals data.size.
        if (helper.layoutPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        // Each null count is shown as 0. For example, schedule 3 with a null total renders "排车
        // 3/0辆".
        val parkingInfoDesc: String = "充电 ${item.chargeCarNum
                ?: 0}辆    加油 ${item.oilCarNum ?: 0}辆   排车 ${item.scheduleCarNum
                ?: 0}/${item.totalCarNum ?: 0}辆"
        helper.setText(R.id.tv_parking_name, item.parkingName)
                .setText(R.id.tv_parking_info, parkingInfoDesc)

    }

}
