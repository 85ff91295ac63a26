/*
 * Binds nearby parking lots into list rows. Each row shows a type label, the lot name, one summary
 * line and a collect button. The summary line combines used against total spaces, an over-stop
 * count against its cap, and the formatted distance. The collect button and the activity
 * description are registered as child clicks, so taps on them go to the adapter's child-click
 * listener rather than the row click.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.extra.getCarCount
import com.fenviren.dj.dalvivo_check_control.common.extra.setCollectStatus
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView

class NearParkingListAdapter(val context: Context, carInfoList: MutableList<NearParkingListBean>?) :
    BaseQuickAdapter<NearParkingListBean, BaseViewHolder>(R.layout.adapter_item_near_parking_list, carInfoList) {


    override fun convert(helper: BaseViewHolder, item: NearParkingListBean) {
        helper.addOnClickListener(R.id.btn_collect)
            .addOnClickListener(R.id.tv_activity_desc)
        val ptvParking = helper.getView<ParkingTypeTextView>(R.id.ptv_parking)
        val btnCollect = helper.getView<TextView>(R.id.btn_collect)
        ptvParking.setTypeText(item.parkingKind.toString());
        // Missing used or total counts become 0 before getCarCount builds the pair. Its first
        // value fills the spaces slot and its second fills the over-stop slot.
        val carCount = Pair(item.useParkPlaceCount ?: 0, item.parkPlaceCount ?: 0).getCarCount()
        val distance = item.distance?.formatDistance()
        helper.setText(R.id.tv_parking_name, item.parkingName)
            .setText(R.id.tv_car_count, "车位${carCount.first}/${item.parkPlaceCount} · 超停${carCount.second}/${item.superStopTop ?: 0} · ${distance}")

        // The parking id is stored as a tag on the collect button, so a child-click handler that
        // receives this view can read which lot was tapped.
        btnCollect.tag = item.parkingId
        btnCollect.setCollectStatus(item.collected ?: false)
    }
}
