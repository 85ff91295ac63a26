/*
 * Fills each tools row from a ToolsBean: an image and a description taken from resource ids, the
 * type text, and whether the row's root is shown.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.model.ToolsBean

/**
 * 工具集适配器
 */
class ToolsAdapter(context: Context,dataList: List<ToolsBean>?) : BaseQuickAdapter<ToolsBean, BaseViewHolder>(R.layout.adapter_item_tools, dataList) {

    override fun convert(helper: BaseViewHolder, item: ToolsBean) {
        val ivDesc=helper.getView<ImageView>(R.id.iv_desc)
        val tvDesc=helper.getView<TextView>(R.id.tv_desc)

        ivDesc.setImageResource(item.imgResId)
        tvDesc.setText(item.descResId)

        // A null typeDesc is shown as empty text, and the row stays visible.
        helper.setText(R.id.tv_type, item.typeDesc ?: "")

        // Only the exact text "hide" hides ll_root. Both branches set the visibility, so a
        // recycled row that was hidden before is shown again.
        if(item.typeDesc=="hide"){
            helper.setVisible(R.id.ll_root,false)
        }else{
            helper.setVisible(R.id.ll_root,true)

        }

    }
}
