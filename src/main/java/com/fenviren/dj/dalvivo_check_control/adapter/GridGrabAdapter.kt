/*
 * Binds a grid transfer task row with its pickup and return grid names, distance, end-time
 * description and score, registering btn_grab as a child click. It lays out the same fields as the
 * type-1 branch of GrabbedAdapter. Here, though, the grab button's enabled state depends on
 * status, and a remaining task count is shown.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.showWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.GridWorkBean

class GridGrabAdapter(val context: Context, dataList: MutableList<GridWorkBean>?) : BaseQuickAdapter<GridWorkBean, BaseViewHolder>(R.layout.adapter_item_grid_work, dataList) {
    override fun convert(helper: BaseViewHolder, item: GridWorkBean) {
        helper.addOnClickListener(R.id.btn_grab)
        val view_line = helper.getView<View>(R.id.view_line)
        val btn_grab = helper.getView<Button>(R.id.btn_grab)
        val tv_time = helper.getView<TextView>(R.id.tv_time)
        val tv_remaining_count = helper.getView<TextView>(R.id.tv_remaining_count)
        val tv_dispatch = helper.getView<TextView>(R.id.tv_dispatch)

        // Only the last row hides its divider. It is reset to visible first because holders are
        // recycled.
        view_line.visibility = View.VISIBLE
        if (helper.adapterPosition == data.size - 1) {
            view_line.visibility = View.GONE
        }

        val distance = item.personToGridDistance.formatDistance()


        helper.setText(R.id.tv_take_car_parking_name, "取车:${item.fromChildGridName}")
                .setText(R.id.tv_return_car_parking_name, "还车:${item.toChildGridName}")
                .setText(R.id.tv_distance, distance)
                .setText(R.id.tv_dispatch, context.getString(R.string.work_grid_transfer))
        tv_time.text = item.gridTaskEndTimeDesc ?: ""

        // Status 1 disables grabbing. Any other value leaves the button enabled, and the reset
        // above keeps recycled rows from staying disabled.
        btn_grab.isEnabled = true
        if (item.status == 1) {
            btn_grab.isEnabled = false
        }
        // A null score is passed on as "0".
        tv_dispatch.showWorkPointsDesc((item.score ?: 0).toString())
        // A null or zero gridTaskNum shows nothing. For example, 3 shows 剩余3个.
        tv_remaining_count.text = if (item.gridTaskNum != null) {
            if (item.gridTaskNum == 0) {
                ""
            } else {
                "剩余${item.gridTaskNum}个"
            }

        } else {
            ""
        }
    }


}
