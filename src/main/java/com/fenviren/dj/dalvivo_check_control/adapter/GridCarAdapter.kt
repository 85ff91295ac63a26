/*
 * Binds a grid car row: plate, car type, remaining range, status text with its color, one power
 * field chosen by energy type, and either a nested list of the car's task types or a no-work
 * label. The reserve button is registered as a child click and carries the car id as its tag for
 * the click handler.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDouble4
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarStatusColor
import com.fenviren.dj.dalvivo_check_control.common.extra.setCarWorkListView
import com.fenviren.dj.dalvivo_check_control.common.extra.setOperatingPowerName
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridCarBean

class GridCarAdapter(val context: Context, dataList: MutableList<GridCarBean>?) : BaseQuickAdapter<GridCarBean, BaseViewHolder>(R.layout.adapter_item_grid_work_car, dataList) {
    override fun convert(helper: BaseViewHolder, item: GridCarBean) {
        helper.addOnClickListener(R.id.btn_reserve_car)
        val btn_reserve_car = helper.getView<Button>(R.id.btn_reserve_car)
        val tv_car_sub_status = helper.getView<TextView>(R.id.tv_car_sub_status)
        val tv_car_oil_energy_status = helper.getView<TextView>(R.id.tv_car_oil_energy_status)
        val tv_car_elec_energy_status = helper.getView<TextView>(R.id.tv_car_elec_energy_status)
        val tv_no_work = helper.getView<TextView>(R.id.tv_no_work)
        val recycler_car_work = helper.getView<RecyclerView>(R.id.recycler_car_work)
        btn_reserve_car.tag = item.carId
        helper.setText(R.id.tv_car_brand, item.plateNum)
                .setText(R.id.tv_car_type_name, item.carTypeName)
                .setText(R.id.tv_car_info, "续航" + (item.remainMileage / 1000.0).formatDouble4() + "km")
                .setText(R.id.tv_car_sub_status, item.stateDesc)
        tv_car_sub_status.setCarStatusColor()
        // Both power fields are cleared first, text and background, and then only one is filled.
        // Energy 1 uses the electric field, and any other value uses the oil field.
        tv_car_oil_energy_status.text = ""
        tv_car_oil_energy_status.setBackgroundResource(0)
        tv_car_elec_energy_status.text = ""
        tv_car_elec_energy_status.setBackgroundResource(0)
        (if (item.energy == 1) tv_car_elec_energy_status else tv_car_oil_energy_status).setOperatingPowerName(item.power, item.energy)

        // Both views are hidden and exactly one is shown again. A null or empty listTaskType shows
        // tv_no_work; otherwise the nested list is filled through setCarWorkListView.
        tv_no_work.visibility = View.GONE
        recycler_car_work.visibility = View.GONE
        if (item.listTaskType.isNullOrEmpty()) {
            tv_no_work.visibility = View.VISIBLE
        }else{
            recycler_car_work.visibility = View.VISIBLE
            context.setCarWorkListView(recycler_car_work, item.listTaskType)
        }
    }

}
