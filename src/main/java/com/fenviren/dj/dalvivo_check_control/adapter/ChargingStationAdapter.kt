/*
 * Binds one charging station row through the project's BaseAdapter hook handleViewData. The row
 * shows a photo loaded from pictureUrl with the Activity, an optional brand tag, the station name,
 * the formatted distance, and fast and slow charger counts.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.app.Activity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.formatDistance
import com.fenviren.dj.dalvivo_check_control.common.glide.extra.loadPhoto
import com.fenviren.dj.dalvivo_check_control.ui.base.adapter.BaseAdapter
import com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model.ChargingStationBean

class ChargingStationAdapter(
    val context: Activity,
    dataList: List<ChargingStationBean.ChargingStationInfo>?
) :
    BaseAdapter<ChargingStationBean.ChargingStationInfo>(R.layout.adapter_item_charging_station, dataList) {

    override fun handleViewData(helper: BaseViewHolder, data: ChargingStationBean.ChargingStationInfo) {
        val ivStationPhoto = helper.getView<AppCompatImageView>(R.id.iv_station_photo)
        val tvBrand = helper.getView<AppCompatTextView>(R.id.tv_brand)
        ivStationPhoto.loadPhoto(data.pictureUrl, context)

        // The brand view is hidden first and shown only for a non-empty brand, because a recycled
        // view may still be visible from an earlier row.
        tvBrand.visibility = View.GONE
        if (!data.brand.isNullOrEmpty()) {
            tvBrand.visibility = View.VISIBLE
        }
        helper.setText(R.id.tv_brand, data.brand)
            .setText(R.id.tv_station_name, data.stationName)
            .setText(R.id.tv_station_info, data.distance.formatDistance())
            .setText(R.id.tv_station_fast_charge, "快" + "${data.fastUsableChargeNum}/${data.fastAllChargeNum}")
            .setText(R.id.tv_station_slow_charge, "慢" + "${data.slowUsableChargeNum}/${data.slowAllChargeNum}")

    }

}
