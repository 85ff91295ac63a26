/*
 * Binds nearby cars into rows with the plate, type, power label, sub-status and parking distance,
 * plus an embedded list of the car's tasks. When the car has tasks, setCarWorkListView fills the
 * nested RecyclerView and touch interception is set against the row. Otherwise a no-task text is
 * shown instead.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.interceptOnTouchListener
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearCarListBean

class NearCarListAdapter (val context: Context, carInfoList: MutableList<NearCarListBean.NearCarDetail>?)
    : BaseQuickAdapter<NearCarListBean.NearCarDetail, BaseViewHolder>(R.layout.adapter_item_near_car_list, carInfoList) {

    override fun convert(helper: BaseViewHolder, item: NearCarListBean.NearCarDetail) {
        val recyclerViewWork = helper.getView<RecyclerView>(R.id.recyclerView_work)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        //电池的格式化
        val powerName = item.powerName?.getPowerName(item.energy)
        helper.setText(R.id.tv_plate_num, item.plateNum)
                .setText(R.id.tv_car_info, "${item.carTypeName}·$powerName·")
                .setText(R.id.tv_car_sub_status, item.substateName)
                .setText(R.id.tv_parking_info, "${item.parkingName}·${item.distanceShow}")
        tvCarSubStatus.setCarStatusColor()
        // carWork  为空 不显示列表
        recyclerViewWork.visibility = View.GONE
        val tvNoWork = helper.getView<TextView>(R.id.tv_no_work)
        tvNoWork.visibility = View.GONE
        // The early return skips the line that shows tv_no_work, so the no-task text appears only
        // when the list is null or empty.
        item.taskSimpleInfoList?.let {
            if (it.size != 0) {
                context.setCarWorkListView(recyclerViewWork, item.taskSimpleInfoList)
                recyclerViewWork.interceptOnTouchListener(helper.itemView)
                return
            }
        }
        tvNoWork.visibility = View.VISIBLE
    }

}
