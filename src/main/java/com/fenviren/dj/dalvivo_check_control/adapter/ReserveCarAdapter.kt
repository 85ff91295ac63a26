/*
 * Binds a reservable car into a row: plate, type, range, parking lot with distance, device and
 * operating status, power or fuel, and its task list. The shared button caption lives in the
 * adapter and is applied to every row as it binds. Button taps are forwarded through the adapter's
 * child-click listener. Each bind first clears the status, power and task views, then fills them
 * in, so recycled rows do not keep stale values.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDouble4
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarDeviceStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setOperatingPowerName
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model.ReserveCarBean.ReserveCarInfo

class ReserveCarAdapter(val context: Context, carInfoList: List<ReserveCarInfo>?) : BaseQuickAdapter<ReserveCarInfo, BaseViewHolder>(R.layout.adapter_item_reserve_car, carInfoList) {

    /**
     * The caption applies to every row's button. The default is "预约".
     */
    private var mReserveCarBtnText: String = "预约"  // 预约按钮文案

    /**
     * Only rows bound after this call pick up the new caption, so visible rows need a rebind (for
     * example notifyDataSetChanged) to show it.
     */
    fun setReserveCarBtnText(btnDesc: String) {
        mReserveCarBtnText = btnDesc
    }

    override fun convert(helper: BaseViewHolder, item: ReserveCarInfo) {
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_parking_main_task_list)

        val tvLeftOnLine = helper.getView<TextView>(R.id.tv_left_on_line)
        val tvRightOil = helper.getView<TextView>(R.id.tv_right_oil)
        val tvRightPower = helper.getView<TextView>(R.id.tv_right_power)
        val tvRight1 = helper.getView<TextView>(R.id.tv_right_1)
        val tvRight2 = helper.getView<TextView>(R.id.tv_right_2)

        item.run {

            // 车辆与停车场的距离
            val parkingDistance = carDistance.formatDistance()

            // remainMileage is divided by 1000 before formatting, so 12345 becomes about 12.345
            // and is shown with the "km" suffix.
            helper.setText(R.id.tv_plate_number, plateNum)
                    .setText(R.id.tv_car_name, carTypeName)
                    .setText(R.id.tv_distance, "续航${remainMileage.div(1000.0).formatDouble4()}km")
                    .setText(R.id.tv_parking_info, "$parkingName·$parkingDistance")
                    .setText(R.id.btn_reserve_car, mReserveCarBtnText)
                    .addOnClickListener(R.id.btn_reserve_car)

            // 车辆设备状态
            tvLeftOnLine.text = onLineName
            tvLeftOnLine.setCarDeviceStatusColor(onLineName)

            // The status label shows only when stateName is non-empty. The stop reason shows only
            // alongside a status, and is otherwise cleared.
            if (!stateName.isNullOrEmpty()) {
                tvRight1.visibility = View.VISIBLE

                tvRight1.text = stateName
                tvRight1.setCarStatusColor()

                tvRight2.text = ""
                if (!stopReason.isNullOrEmpty()) {
                    tvRight2.text = stopReason
                }
            } else {
                tvRight1.visibility = View.GONE
                tvRight2.text = ""
            }

            // 车辆电量和电池电压
            tvRightOil.text = ""
            tvRightOil.setBackgroundResource(0)
            tvRightPower.text = ""
            tvRightPower.setBackgroundResource(0)
            (if (energy == 1) tvRightPower else tvRightOil).setOperatingPowerName(power, energy)

            // The task list starts hidden and is handed to setCarWorkListView only when
            // listTaskInfoDesc has entries. For a null or empty list the "no work" label is shown
            // instead.
            recyclerView.visibility = View.GONE
            val tvNoCarTask = helper.getView<TextView>(R.id.tv_no_work)

            tvNoCarTask.visibility = View.GONE
            if (listTaskInfoDesc != null && listTaskInfoDesc?.isNotEmpty()!!) {
                context.setCarWorkListView(recyclerView, listTaskInfoDesc)
            } else {
                tvNoCarTask.visibility = View.VISIBLE
            }

        }
    }

}
