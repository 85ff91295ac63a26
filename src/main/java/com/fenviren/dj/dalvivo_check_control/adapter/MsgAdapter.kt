/*
 * Shows each stored Msg as a row with its time, its content and an unread marker.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.db.Msg

class MsgAdapter (val context: Context, dataList: MutableList<Msg>?)
    :BaseQuickAdapter<Msg, BaseViewHolder>(R.layout.adapter_item_msg, dataList) {

    override fun convert(helper: BaseViewHolder, item: Msg) {
        val tvMsgStatus = helper.getView<TextView>(R.id.tv_msg_unread)

        helper.setText(R.id.tv_time, item.time)
                .setText(R.id.tv_content,item.content)
        // Visibility is set on every bind so a recycled row does not keep the previous message's
        // marker. Read messages use GONE, which also frees the marker's space.
        tvMsgStatus.visibility = if (item.isReaded) View.GONE else View.VISIBLE
    }
}
