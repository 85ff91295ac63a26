/*
 * Renders a mixed list of work orders with two layouts picked by item type. Type 0 is a
 * reservation transfer order, and type 1 is a grid transfer read from the bean's response. For
 * type-0 rows, the grabbed constructor flag decides whether the grab or the transfer button shows,
 * and whether the plate or the customer phone appears. btn_grab and btn_transfer are registered as
 * child clicks for the host's listener. Each view state is reset before it is changed
 * conditionally, because holders are reused.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.showUserReserveWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.common.extra.showWorkPointsDesc
import com.fenviren.dj.dalvivo_check_control.common.util.TimeUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.transfer.model.WorkInfoBean
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView

class GrabbedAdapter(val context: Context, private val grabbed: Boolean, dataList: MutableList<WorkInfoBean>?) : BaseMultiItemQuickAdapter<WorkInfoBean, BaseViewHolder>(dataList) {

    /**
     * Only these two item types have layouts registered here: 0 for the grabbed-order row and 1
     * for the grid-work row.
     */
    init {
        addItemType(0, R.layout.adapter_item_grabbed)
        addItemType(1, R.layout.adapter_item_grid_work)
    }

    override fun convert(helper: BaseViewHolder, item: WorkInfoBean) {
        when (helper.itemViewType) {
            0 -> {
                //分时取车还车
                helper.addOnClickListener(R.id.btn_grab).addOnClickListener(R.id.btn_transfer)
                val view_line = helper.getView<View>(R.id.view_line)
                val btn_grab = helper.getView<Button>(R.id.btn_grab)
                val btn_transfer = helper.getView<Button>(R.id.btn_transfer)
                val tv_time = helper.getView<TextView>(R.id.tv_time)
                val parking_type = helper.getView<ParkingTypeTextView>(R.id.parking_type)
                val tv_car_info = helper.getView<TextView>(R.id.tv_car_info)
                val tv_dispatch = helper.getView<TextView>(R.id.tv_dispatch)
                val layout_user_phone = helper.getView<TextView>(R.id.tv_user_phone)

                view_line.visibility = View.VISIBLE
                // Only the last data row hides its divider. The line is reset to visible first so
                // that a holder recycled from the last row shows it again.
                if (helper.adapterPosition == data.size - 1) {
                    view_line.visibility = View.GONE
                }
                val distance = item.distance.formatDistance()

                parking_type.setTypeText(item.parkingKind.toString())


                helper.setText(R.id.tv_return_car_parking_name, "还车:${item.parkingName}").setText(R.id.tv_distance, distance).setText(R.id.tv_user_phone, "客户**" + (item.esim ?: ""))

                // orderType "1" and "2" get fixed labels. Any other value, including null, falls
                // back to the activity_reserve_transfer string.
                when (item.orderType) {
                    "1" -> {
                        helper.setText(R.id.tv_dispatch, "日租预约")
                    }
                    "2" -> {
                        helper.setText(R.id.tv_dispatch, "分时预约")
                    }
                    else -> {
                        helper.setText(R.id.tv_dispatch, context.getString(R.string.activity_reserve_transfer))
                    }
                }

                // The phone field starts hidden. It is shown only on ungrabbed rows that have a
                // non-empty esim and a status other than 1.
                layout_user_phone.visibility = View.GONE
                // A formatted time containing a dash is used as is; otherwise it is prefixed with
                // 今日. Both forms end with 前送达.
                val workTransferTime = TimeUtils.getTransferWorkTime(item.arriveEndTime)
                if (grabbed) {
                    tv_car_info.text = "${item.carTypeName}   ${item.plateNum ?: ""}"
                    tv_time.text = if (workTransferTime.contains("-")) TimeUtils.getTransferWorkTime(item.arriveEndTime) + "前送达" else "今日" + TimeUtils.getTransferWorkTime(item.arriveEndTime) + "前送达"
                    btn_transfer.text = context.getString(R.string.go_shunting)
                    if (item.status == 4){
                        btn_transfer.text = context.getString(R.string.scheduling)
                    }
                } else {
                    tv_car_info.text = item.carTypeName
                    tv_time.text = if (workTransferTime.contains("-")) TimeUtils.getTransferWorkTime(item.arriveEndTime) + "前送达" else "今日" + TimeUtils.getTransferWorkTime(item.arriveEndTime) + "前送达"
                    btn_grab.isEnabled = true
                    if (!item.esim.isNullOrEmpty()) {
                        layout_user_phone.visibility = View.VISIBLE
                    }
                    // Status 1 locks the order: grabbing is disabled, the phone is hidden, and the
                    // unlock time plus 可抢单 is appended after two spaces.
                    if (item.status == 1) {
                        layout_user_phone.visibility = View.GONE
                        btn_grab.isEnabled = false
                        tv_time.text = "${tv_time.text}  ${TimeUtils.getTransferWorkTime(item.unlockTime)}" + "可抢单"
                    }
                }
                // The first argument is workPoint plus cleanWorkPoint, and cleanWorkPoint is also
                // passed on its own; for example, 5 and 2 give 7 and 2.
                tv_dispatch.showUserReserveWorkPointsDesc(item.workPoint + item.cleanWorkPoint, item.cleanWorkPoint)
                btn_grab.visibility = View.VISIBLE
                btn_transfer.visibility = View.GONE
                // Both buttons are first put in the ungrabbed state. Grabbed lists then show only
                // the transfer button.
                if (grabbed) {
                    btn_grab.visibility = View.GONE
                    btn_transfer.visibility = View.VISIBLE
                }
            }
            else -> {
                // The local item shadows the bean with its response. A null response returns early
                // and leaves the row's views as the recycled holder last set them.
                val item = item.response ?: return
                helper.addOnClickListener(R.id.btn_grab)
                val view_line = helper.getView<View>(R.id.view_line)
                val btn_grab = helper.getView<Button>(R.id.btn_grab)
                val tv_time = helper.getView<TextView>(R.id.tv_time)
                val tv_remaining_count = helper.getView<TextView>(R.id.tv_remaining_count)
                val tv_dispatch = helper.getView<TextView>(R.id.tv_dispatch)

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

                // The label is reset to go_shunting before status 4 can swap in the scheduling
                // string, so recycled rows never keep it. The grabbed flag is not consulted in
                // this branch.
                btn_grab.text = context.getString(R.string.go_shunting)
                if (item.status == 4){
                    btn_grab.text = context.getString(R.string.scheduling)
                }
                // A null score is shown as 0. The remaining-count field is always blanked in this
                // layout.
                tv_dispatch.showWorkPointsDesc((item.score ?: 0).toString())
                tv_remaining_count.text = ""
            }
        }

    }


}
