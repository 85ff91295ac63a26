/*
 * Binds one parking row in a collected-parking list with its type, name, place counts, distance
 * and a collect toggle. Clicks on the collect view and on the navigation icon go through the
 * adapter's child click listener. The collect view carries parkingId in its tag, so the handler
 * knows which parking was tapped.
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
import com.fenviren.dj.dalvivo_check_control.ui.main.map.model.MapParkingBean
import com.fenviren.dj.dalvivo_check_control.widget.ParkingTypeTextView

class CollectListAdapter(val context: Context, carInfoList: List<MapParkingBean>?) :
    BaseQuickAdapter<MapParkingBean, BaseViewHolder>(R.layout.adapter_item_near_parking_list, carInfoList) {
    /**
     * Once set to true through setCollectedStatus, every row bound afterwards shows as collected
     * regardless of its own flag; while false, each row uses its collected flag, with null read as
     * not collected.
     */
    private var mCollectedStatus = false
    override fun convert(helper: BaseViewHolder, item: MapParkingBean) {
        helper.addOnClickListener(R.id.tv_collect).addOnClickListener(R.id.iv_nav_to_parking)
        val parkingTypeTv = helper.getView<ParkingTypeTextView>(R.id.parking_type_tv)
        val tvCollect = helper.getView<TextView>(R.id.tv_collect)
        parkingTypeTv.setTypeText(item.parkingKind.toString())

        // Null counts are read as 0 before getCarCount; its first value is shown before the total
        // place count, and its second before the superStopTop limit, which also falls back to 0.
        val carCount = Pair(item.useParkPlaceCount ?: 0, item.parkPlaceCount ?: 0).getCarCount()
        val parkingDistance = item.distance.formatDistance()
        helper.setText(R.id.tv_parking_name, item.parkingName)
            .setText(R.id.tv_car_num, "车位" + carCount.first + "/" + item.parkPlaceCount + " · " + "超停" + carCount.second + "/" + (item.superStopTop ?: 0) + " · " + parkingDistance)
        tvCollect.tag = item.parkingId
        if (mCollectedStatus) {
            tvCollect.setCollectStatus(mCollectedStatus)
        } else {
            tvCollect.setCollectStatus(item.collected ?: false)
        }
    }

    fun setCollectedStatus(status: Boolean = true) {
        mCollectedStatus = status
    }
}
