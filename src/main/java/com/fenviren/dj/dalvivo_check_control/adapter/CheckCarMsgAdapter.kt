/*
 * Binds one message row in a timeline of check-car messages. The first row gets a selected circle
 * and a top blank, the last row loses its connector line, and the text shows the time above the
 * sender name and message.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model.CheckCarBean

/**
 * 检车消息记录
 */
class CheckCarMsgAdapter(context: Context, dataList: List<CheckCarBean.CheckCarInfo>?) : BaseQuickAdapter<CheckCarBean.CheckCarInfo, BaseViewHolder>(R.layout.adapter_item_check_car_msg, dataList) {
    override fun convert(helper: BaseViewHolder, item: CheckCarBean.CheckCarInfo) {
        val viewBlank = helper.getView<View>(R.id.view_blank)
        val viewCircle = helper.getView<TextView>(R.id.view_small_circle)
        val viewVirtual = helper.getView<View>(R.id.view_virtual)
        viewCircle.isSelected = false // 默认圆形
        viewBlank.visibility = View.GONE
        viewVirtual.visibility = View.VISIBLE

        if (helper.layoutPosition == 0) {
            viewCircle.isSelected = true // 第一条记录选中圆形
            viewBlank.visibility = View.VISIBLE
        }
        // With a single message both position checks hold, so that row is highlighted and also has
        // no connector.
        if (helper.layoutPosition + 1 == data.size) {
            viewVirtual.visibility = View.GONE
        }
        // The newline puts the message body on its own line under the sender name and colon.
        helper.setText(R.id.tv_time, item.sendTimeDesc).setText(R.id.tv_content, item.sendUserName + ": \n" + item.msgContent)
    }

}
