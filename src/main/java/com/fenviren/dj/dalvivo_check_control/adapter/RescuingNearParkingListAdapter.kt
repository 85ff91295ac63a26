/*
 * Lists the parking lots near a rescue, showing each lot's name. The "nearest" label appears only
 * on the first row, so the list is expected to arrive sorted by distance.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.rescuing.model.RescuingNearParkingBean

class RescuingNearParkingListAdapter(val context: Context, dataList: List<RescuingNearParkingBean.RescuingNearParkingInfo>?) : BaseQuickAdapter<RescuingNearParkingBean.RescuingNearParkingInfo, BaseViewHolder>(R.layout.adapter_item_search_near_parking_list, dataList) {

    override fun convert(helper: BaseViewHolder, item: RescuingNearParkingBean.RescuingNearParkingInfo) {
        // With BaseViewHolder.setGone, true means VISIBLE and false means GONE. So tv_nearest
        // shows only at position 0.
        if (helper.layoutPosition == 0) {
            helper.setGone(R.id.tv_nearest, true)
        } else {
            helper.setGone(R.id.tv_nearest, false)
        }
        helper.setText(R.id.tv_parking_name, item.parkingName)

    }

}
