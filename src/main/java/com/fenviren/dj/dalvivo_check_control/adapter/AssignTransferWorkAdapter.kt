/*
 * Shows each item's parking name in a status text view and registers that view for child clicks,
 * so the hosting screen's item-child click listener gets the tap together with the row position.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.AssignTransferWorkInfo

/**
 * 分配调车任务给其他运维人员适配器
 */
class AssignTransferWorkAdapter(val context: Context, dataList: List<AssignTransferWorkInfo>?)
    : BaseQuickAdapter<AssignTransferWorkInfo, BaseViewHolder>(R.layout.adapter_item_assign_transfer_work, dataList) {

    /**
     * Stays null until clearCheckStatus is first called, then holds the last flag passed in.
     */
    private var mClearCheckStatus: Boolean? = null

    override fun convert(helper: BaseViewHolder, item: AssignTransferWorkInfo) {
        helper.addOnClickListener(R.id.tv_msg_status)
        val tvMsgStatus = helper.getView<TextView>(R.id.tv_msg_status)
        tvMsgStatus.text = item.parkingName
    }


    fun clearCheckStatus(status: Boolean) {
        mClearCheckStatus = status
    }
}
