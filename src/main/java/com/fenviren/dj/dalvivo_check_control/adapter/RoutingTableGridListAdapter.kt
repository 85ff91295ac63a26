/*
 * Lists grid names for the parking lots, one row per GridBean, with a divider line under every row
 * except the last.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean

/**
 * 所有停车场对应的网格列表适配器
 *
 * */
class RoutingTableGridListAdapter(context: Context, dataList: List<GridBean>?) : BaseQuickAdapter<GridBean, BaseViewHolder>(R.layout.adapter_item_routing_table_grid_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: GridBean) {

        // With 4 grids, only position 3 matches data.size and loses its divider. setGone(false)
        // makes the line GONE.
        if (helper.layoutPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }

        helper.setText(R.id.tv_name, item.gridName)
    }

}
