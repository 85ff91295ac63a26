/*
 * Shows saved search-history strings, one row each, displaying only the text before the first
 * comma.
 */
package com.fenviren.dj.dalvivo_check_control.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fenviren.dj.dalvivo_check_control.R

class SearchNearParkingHistoryAdapter(val context: Context, carInfoList: List<String>?) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_item_search_near_parking_history, carInfoList) {

    override fun convert(helper: BaseViewHolder, item: String) {

        // The text before the first comma is shown. A string with no comma is shown whole, and an
        // empty string shows an empty name.
        val history = item.split(",")
        helper.setText(R.id.tv_name, history[0])

    }

}
