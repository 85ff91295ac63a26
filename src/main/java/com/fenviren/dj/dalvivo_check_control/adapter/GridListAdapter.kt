/*
 * Lists grid names, one text view per row, with a divider under every row except the last.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model.GridBean

class GridListAdapter(context: Context, dataList: MutableList<GridBean>?) : BaseQuickAdapter<GridBean, BaseViewHolder>(R.layout.adapter_item_grid_list, dataList) {
    override fun convert(helper: BaseViewHolder, item: GridBean) {
        // The divider is hidden only when layoutPosition + 1 equals data.size, that is, on the
        // final row. Every other row shows it.
        if (helper.layoutPosition + 1 == data.size){
            helper.setGone(R.id.view_line,false)
        }else{
            helper.setGone(R.id.view_line,true)
        }
        helper.setText(R.id.tv_name,item.gridName)
    }

}
