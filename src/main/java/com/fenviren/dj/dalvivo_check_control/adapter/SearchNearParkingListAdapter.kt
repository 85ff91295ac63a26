/*
 * Lists nearby parking-lot search results by name. The first row carries the "nearest" label, so
 * the list is expected to arrive sorted by distance.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.ui.main.near.model.NearParkingListBean

/**
 * 附近停车场搜索结果列表适配器
 *
 * */
class SearchNearParkingListAdapter(val context: Context, carInfoList: List<NearParkingListBean>?) : BaseQuickAdapter<NearParkingListBean, BaseViewHolder>(R.layout.adapter_item_search_near_parking_list, carInfoList) {

    override fun convert(helper: BaseViewHolder, item: NearParkingListBean) {

        // The label is visible only at position 0. Every other row sets it back to GONE, so
        // recycled views do not keep it.
        if (helper.layoutPosition == 0) {
            helper.setGone(R.id.tv_nearest, true)
        } else {
            helper.setGone(R.id.tv_nearest, false)
        }

        helper.setText(R.id.tv_parking_name, item.parkingName)

    }

}
