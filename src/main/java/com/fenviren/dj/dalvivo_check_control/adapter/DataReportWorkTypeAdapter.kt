/*
 * Binds a work-type name into a selectable label, marking it selected from the bean's flag and
 * shrinking the text size as the name gets longer.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model.DataReportWorkTypeBean

class DataReportWorkTypeAdapter(context: Context, dataList: List<DataReportWorkTypeBean>?) : BaseQuickAdapter<DataReportWorkTypeBean, BaseViewHolder>(R.layout.adapter_item_data_report_work_type, dataList) {
    override fun convert(helper: BaseViewHolder, item: DataReportWorkTypeBean) {
        val tv_name = helper.getView<TextView>(R.id.tv_name)
        helper.setText(R.id.tv_name, item.name)
        tv_name.isSelected = item.isSelected

        // The size steps by name length. Exactly 5 characters gives 12sp. Fewer gives 13sp, and a
        // null name counts as 0, so it also gets 13sp. Six or more gives 9sp; for example, a
        // 7-character name is drawn at 9sp.
        if (item.name?.length == 5) {
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        } else if (item.name?.length ?: 0 < 5) {
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        } else {

            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        }
    }

}
