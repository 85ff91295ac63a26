/*
 * Binds one row of a vertical timeline that shows one of three record kinds, chosen by the
 * mRecordType string: return records, status change records or in-car command records. convert
 * first resets the timeline decorations. It then marks the first row with a selected circle and
 * top blank, and hides the connector line on the last row. Finally it fills the time and content
 * views for the current record kind, and only the first row gets colored text. setRecordType only
 * affects rows bound after the call, so rows already on screen keep their old layout until they
 * are bound again.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.more.model.ReturnCarRecordBean

/**
 * 还车记录、状态变更记录、车机指令记录
 */
class CarRecordAdapter(private val context: Context, dataList: List<ReturnCarRecordBean.ReturnRecordInfo>?) :
    BaseQuickAdapter<ReturnCarRecordBean.ReturnRecordInfo, BaseViewHolder>(R.layout.adapter_item_record, dataList) {

    /**
     * Starts as the return-record label, so an adapter never given a type binds its rows as return
     * records; the when below compares this value with getXMLString results for the same string
     * resources.
     */
    private var mRecordType = context.getString(R.string.car_record_return)

    override fun convert(helper: BaseViewHolder, item: ReturnCarRecordBean.ReturnRecordInfo) {
        val viewBlank = helper.getView<View>(R.id.view_blank)
        val viewCircle = helper.getView<TextView>(R.id.view_small_circle)
        val viewVirtual = helper.getView<View>(R.id.view_virtual)
        // Holders are reused, so every decoration is reset here before the position checks below
        // turn it back on.
        viewCircle.isSelected = false // 默认圆形
        viewBlank.visibility = View.GONE
        viewVirtual.visibility = View.VISIBLE

        if (helper.layoutPosition == 0) {
            viewCircle.isSelected = true // 第一条记录选中圆形
            viewBlank.visibility = View.VISIBLE
        }
        // A one-row list matches both checks, so its circle is selected and its connector is
        // hidden.
        if (helper.layoutPosition + 1 == data.size) {
            viewVirtual.visibility = View.GONE
        }

        val tvParkingDesc = helper.getView<TextView>(R.id.tv_parking_desc)
        when (mRecordType) {
            getXMLString(R.string.car_record_return) -> {
                tvParkingDesc.visibility = View.VISIBLE
                helper.setText(R.id.tv_time, item.handleTimeDesc)
                    .setText(R.id.tv_content, item.handleMethod + "·" + item.handleUserName)
                    .setText(R.id.tv_parking_desc, "取: " + item.takeParkingName + "\n还: " + item.returnParkingName + "\n")
            }
            getXMLString(R.string.car_record_status) -> {
                val tvContent = helper.getView<TextView>(R.id.tv_content)
                val content = item.changeMethodDesc + "·" + item.createUser + ": " + "由" +
                        item.beforeChangeDesc + "变更为" + item.afterChangeDesc
                when (helper.layoutPosition) {
                    // Row 0 is rendered through Html.fromHtml so that the before and after values
                    // show in #14db4d; every other row gets the same sentence as plain text.
                    0 -> tvContent.text = Html.fromHtml(item.changeMethodDesc + "·" + item.createUser + ": " +
                            "由<font color=\"#14db4d\">${item.beforeChangeDesc}</font>" +
                            "变更为<font color=\"#14db4d\">${item.afterChangeDesc}</font>")
                    else -> tvContent.text = content
                }
                tvParkingDesc.visibility = View.GONE
                helper.setText(R.id.tv_time, item.createTime)
            }
            else -> {
                val content = "${item.fromDesc}·${item.userName}: " +
                        "车机指令${item.actionDesc}${(if (item.result) "成功" else "失败")}"
                // Stays null except on row 0, where the action and its success or failure text are
                // passed to setSpecifiedTextColor with the c14db4d color; the setText below falls
                // back to the plain content.
                var ss: SpannableStringBuilder? = null
                if (helper.layoutPosition == 0) {
                    ss = setSpecifiedTextColor(content, item.actionDesc + (if (item.result) "成功" else "失败"),
                        ContextCompat.getColor(context, R.color.c14db4d))
                }
                tvParkingDesc.visibility = View.GONE
                helper.setText(R.id.tv_time, item.startTimeDesc).setText(R.id.tv_content, ss ?: content)
            }
        }
    }

    fun setRecordType(type: String) {
        mRecordType = type
    }

}
