/*
 * Binds one car row in a car-change list, showing plate, power, sub-status and car type, then one
 * of four action states. When display is true the row offers a change-car button and a work list.
 * Otherwise showType 1 shows the car in user use, 2 shows it under maintenance by workUserName,
 * and any other value shows a no-work label with a start-work button. The button carries carId in
 * its tag and is registered as a child click, so the list's click handler gets both the view and
 * the car.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.getXMLString
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.changecar.model.ChangeCarBean

class ChangeCarAdapter(val context: Context, dataList: List<ChangeCarBean.CarInfo>?) :
    BaseQuickAdapter<ChangeCarBean.CarInfo, BaseViewHolder>(R.layout.adapter_item_change_car, dataList) {
    override fun convert(helper: BaseViewHolder, carInfo: ChangeCarBean.CarInfo) {
        helper.addOnClickListener(R.id.btn_change_car)
        val recyclerViewWork = helper.getView<RecyclerView>(R.id.rv_work)
        val tvCarSubStatus = helper.getView<TextView>(R.id.tv_car_sub_status)
        val tvWorkerUserName = helper.getView<TextView>(R.id.tv_woker_user_name)
        val tvCarStatus = helper.getView<TextView>(R.id.tv_car_status)
        val tvNoWork = helper.getView<TextView>(R.id.tv_no_work)
        val btnChangeCar = helper.getView<Button>(R.id.btn_change_car)
        // Holders are reused, so the work list, the button and the no-work label are hidden first,
        // and each branch shows only what it needs.
        recyclerViewWork.visibility = View.GONE
        helper.setText(R.id.tv_car_plate_num, carInfo.plateNum)
            .setText(R.id.tv_car_power_name, carInfo.powerName?.getPowerName(carInfo.energy) + "·")
            .setText(R.id.tv_car_sub_status, carInfo.substateName)
            .setText(R.id.tv_car_type_name, carInfo.carTypeName)

        tvCarSubStatus.setCarStatusColor()
        btnChangeCar.tag = carInfo.carId
        btnChangeCar.visibility = View.GONE
        tvNoWork.visibility = View.GONE

        if (carInfo.display) {
            val text = getXMLString(R.string.change_car)
            btnChangeCar.visibility = View.VISIBLE
            btnChangeCar.text = text
            // The same button is restyled in each state where it is visible, with text, background
            // and text color set together, so a recycled row never shows one state's label with
            // the other state's style.
            btnChangeCar.setBackgroundResource(R.drawable.shape_grab_order_btn_bg)
            btnChangeCar.setTextColor(ContextCompat.getColor(context, R.color.cD6E2E5))
            tvCarStatus.visibility = View.GONE
            tvWorkerUserName.visibility = View.GONE
            context.setCarWorkListView(recyclerViewWork, carInfo.taskSimpleInfoList)
        } else {
            when (carInfo.showType) {
                1 -> {
                    // The worker name view is cleared and kept visible rather than hidden, so it
                    // still holds its place beside the status text.
                    tvWorkerUserName.text = ""
                    tvWorkerUserName.visibility = View.VISIBLE
                    tvCarStatus.text = "用户用车中…"
                    tvCarStatus.visibility = View.VISIBLE
                    btnChangeCar.visibility = View.GONE
                }
                2 -> {
                    // The name is followed by a middle dot so that it reads as a prefix to the
                    // maintenance status text next to it.
                    tvWorkerUserName.text = carInfo.workUserName + "·"
                    tvWorkerUserName.visibility = View.VISIBLE
                    tvCarStatus.text = "运维中…"
                    tvCarStatus.visibility = View.VISIBLE
                    btnChangeCar.visibility = View.GONE
                }
                else -> {
                    tvNoWork.visibility = View.VISIBLE
                    val text = getXMLString(R.string.start_work)
                    btnChangeCar.visibility = View.VISIBLE
                    btnChangeCar.text = text
                    btnChangeCar.setBackgroundResource(R.drawable.shape_nav_bg)
                    btnChangeCar.setTextColor(ContextCompat.getColor(context, R.color.c272828))
                    tvCarStatus.visibility = View.GONE
                    tvWorkerUserName.visibility = View.GONE
                }
            }
        }
    }
}
