/*
 * Renders car notes as a vertical timeline in which each row shows the creation time and "user:
 * note". The first row gets a selected dot and a blank spacer, the last row loses its connecting
 * line, and every other row keeps the defaults set at the top of convert.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.CarNoteBean

// 车辆备注记录item的适配器
class CarNoteAdapter(context: Context, dataList: List<CarNoteBean.NoteInfo>?)
    : BaseQuickAdapter<CarNoteBean.NoteInfo, BaseViewHolder>(R.layout.adapter_item_note, dataList) {

    override fun convert(helper: BaseViewHolder, item: CarNoteBean.NoteInfo) {
        val viewBlank = helper.getView<View>(R.id.view_blank)
        val viewSmallCircle = helper.getView<TextView>(R.id.view_small_circle)
        val viewVirtual = helper.getView<View>(R.id.view_virtual)

        //圆形
        viewSmallCircle.isSelected = false

        //隐藏空白占位
        viewBlank.visibility = View.GONE

        //竖线显示
        viewVirtual.visibility = View.VISIBLE

        if (helper.layoutPosition == 0) {
            //是第一个数据就选中圆点，显示空白占位
            viewSmallCircle.isSelected = true
            viewBlank.visibility = View.VISIBLE
        }

        //最后一个item需要隐藏竖线
        if ((helper.layoutPosition + 1) == data.size) {
            viewVirtual.visibility = View.GONE
        }

        helper.setText(R.id.tv_time, item.createTimeDesc)
                .setText(R.id.tv_desc, "${item.createUserName}: ${item.notes}")
    }
}
