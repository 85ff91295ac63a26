/*
 * Draws the rescue-task messages as a vertical timeline, binding each entry's send time and
 * message text. The row's position decides its decorations: the first row is marked and padded at
 * the top, and the last row drops its connecting view.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.RescueMsgInfo

/**
 * 救援任务消息列表适配器
 *
 * */
class RescueInfoMsgAdapter(context: Context, dataList: List<RescueMsgInfo.MsgInfo>?) : BaseQuickAdapter<RescueMsgInfo.MsgInfo, BaseViewHolder>(R.layout.adapter_item_note, dataList) {
    override fun convert(helper: BaseViewHolder, item: RescueMsgInfo.MsgInfo) {

        val viewBlank = helper.getView<View>(R.id.view_blank)
        val viewDot = helper.getView<TextView>(R.id.view_small_circle)
        val viewVirtual = helper.getView<View>(R.id.view_virtual)

        // The defaults are reset on every bind because recycled holders may still carry first-row
        // or last-row settings.
        viewDot.isSelected = false
        viewBlank.visibility = View.GONE
        viewVirtual.visibility = View.VISIBLE

        // Only the first row gets the selected dot and the visible blank spacer.
        if (helper.layoutPosition == 0) {
            viewDot.isSelected = true
            viewBlank.visibility = View.VISIBLE
        }

        // The last row hides viewVirtual. With 3 messages that is position 2, and a single message
        // is treated as both first and last.
        if (helper.layoutPosition + 1 == data.size) {
            viewVirtual.visibility = View.GONE
        }

        helper.setText(R.id.tv_time, item.sendTimeDesc)
                .setText(R.id.tv_note, item.getMsgDesc())
    }

}
