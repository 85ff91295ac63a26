/*
 * Binds fuel purchase records into rows. Each row shows the station name, a summary line of pay
 * date, grade, gun and litres, and the amount paid with a yuan sign. The divider is hidden under
 * the last row, which is judged by layoutPosition.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model.OilRecordsBean

class OilRecordsAdapter(context: Context, dataList: MutableList<OilRecordsBean.OilRecordsInfo>?) :
    BaseQuickAdapter<OilRecordsBean.OilRecordsInfo, BaseViewHolder>(R.layout.adapter_item_oil_records, dataList)  {

    override fun convert(helper: BaseViewHolder, item: OilRecordsBean.OilRecordsInfo) {
        if (helper.layoutPosition + 1 == data.size) {
            helper.setGone(R.id.view_line, false)
        } else {
            helper.setGone(R.id.view_line, true)
        }
        // The parts are joined with fixed runs of spaces, and the date format comes from
        // TimeUtils.getYMDTime. For example, 30.5 litres ends the line as "30.5L".
        val descStr = "${TimeUtils.getYMDTime(item.payTime)}    ${item.oilNoName}  ${item.gunNoName}  ${item.litre}L"
        helper.setText(R.id.tv_gas_name, item.gasName)
            .setText(R.id.tv_desc_info, descStr)
            .setText(R.id.tv_oil_amount, "¥${item.payAmount}")
    }
}
