/*
 * Wires the search screen's three tag lists (history, cars and parking lots) to their
 * TagFlowLayouts, each with an adapter and a click listener. History tags are JSON strings in
 * mStrList and are parsed into HistoryBean to get the label. Car and parking tags come from
 * mCarList and mParkingList, and their labels color the current search text. Every label is cut to
 * ten characters. Clicking a car or parking tag serializes it as a HistoryBean, hands it to
 * initHistoryData, and then calls backToMap.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.search.view

import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.fenviren.dj.dalvivo_check_control.R
import com.fenviren.dj.dalvivo_check_control.common.extra.getTextContent
import com.fenviren.dj.dalvivo_check_control.common.extra.setSpecifiedTextColor
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.ui.main.search.model.CarAndParkingBean
import com.fenviren.dj.dalvivo_check_control.ui.main.search.model.HistoryBean
import com.fenviren.dj.dalvivo_check_control.widget.SearchEditText
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

import org.json.JSONException

/**
 * desc : 历史记录TagAdapter
 **/
fun SearchActivity.initHistoryTagAdapter() {
    findViewById<TagFlowLayout>(R.id.fl_history).adapter = object : TagAdapter<String>(mStrList){
        override fun getView(parent: FlowLayout, position: Int, tag: String): View {
            var historyBeanValue = ""
            try {
                // A tag that is not JSON skips parsing, so historyBeanValue stays empty and the
                // view is returned without its text being set.
                if(GsonUtils.isJson(tag)){
                    historyBeanValue = Gson().fromJson(tag, HistoryBean::class.java).value
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_search, parent, false)
            var resultValue = historyBeanValue

            if(resultValue.isNotEmpty()) {
                // A 12-character value becomes its first 10 characters plus "…", 11 characters in
                // all. A value of exactly 10 characters is left whole.
                if(resultValue.length > 10) {
                    resultValue = resultValue.substring(0, 10) + "…"
                }
                (view as TextView).text = resultValue
            }
            return view
        }
    }
}

/**
 * desc : 历史记录TagClickListener
 **/
fun SearchActivity.initHistoryTagClickListener() {
    findViewById<TagFlowLayout>(R.id.fl_history).setOnTagClickListener { _, position, _ ->
        if(mStrList.size > 0){
            // The tag is parsed again here, separately from the adapter. Its key and car fields
            // choose the map target.
            val itemBean = GsonUtils.getBean(mStrList[position], HistoryBean::class.java)

            // The stored string itself, not a re-serialized bean, is passed on.
            initHistoryData(mStrList[position])
            backToMap(itemBean.key, itemBean.car)
        }
        false
    }
}

/**
 * desc : 停放车辆和停车场的TagAdapter
 **/
fun SearchActivity.initCarAndParkingTagAdapter() {
    findViewById<TagFlowLayout>(R.id.fl_car).adapter = object : TagAdapter<CarAndParkingBean.CarList>(mCarList){
        override fun getView(parent: FlowLayout, position: Int, carBean: CarAndParkingBean.CarList): View {
            val plateNum = carBean.plateNum
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_search, parent, false)
            var resultPlateNum = plateNum

            if(plateNum.isNotEmpty()){
                if(resultPlateNum.length > 10) {
                    resultPlateNum = resultPlateNum.substring(0, 10) + "…"
                }
                (view as TextView).text = setSpecifiedTextColor(resultPlateNum, findViewById<SearchEditText>(R.id.et_search).getTextContent(), ContextCompat.getColor(this@initCarAndParkingTagAdapter, R.color.c14db4d))
            }
            return view
        }
    }
    findViewById<TagFlowLayout>(R.id.fl_car).setOnTagClickListener { _, position, _ ->
        if(mCarList.size > 0){
            val carItemBean = mCarList[position]

            // The car is serialized with true as the third argument, in the same JSON form the
            // history adapter and listener parse back.
            initHistoryData(GsonUtils.toJson(HistoryBean(carItemBean.carId, carItemBean.plateNum, true)))
            // This path refreshes the history list after recording the entry; the history-tag
            // click does not call initHistoryListData.
            initHistoryListData()
            backToMap(carItemBean.carId, true)
        }
        false
    }

    findViewById<TagFlowLayout>(R.id.fl_parking).adapter = object : TagAdapter<CarAndParkingBean.ParkingList>(mParkingList){
        override fun getView(parent: FlowLayout, position: Int, parkingBean: CarAndParkingBean.ParkingList): View {
            val parkingName = parkingBean.parkingName
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_search, parent, false)
            var resultParkingName = parkingName

            if(parkingName.isNotEmpty()){
                if(resultParkingName.length > 10) {
                    resultParkingName = resultParkingName.substring(0, 10) + "…"
                }
                (view as TextView).text = setSpecifiedTextColor(resultParkingName, findViewById<SearchEditText>(R.id.et_search).getTextContent(), ContextCompat.getColor(this@initCarAndParkingTagAdapter, R.color.c14db4d))
            }
            return view
        }
    }
    findViewById<TagFlowLayout>(R.id.fl_parking).setOnTagClickListener { _, position, _ ->
        if(mParkingList.size > 0){
            val parkingItemBean = mParkingList[position]

            // Parking entries use the two-argument HistoryBean constructor and call backToMap with
            // only the id, so their remaining parameters take whatever defaults those declarations
            // give.
            initHistoryData(GsonUtils.toJson(HistoryBean(parkingItemBean.parkingId, parkingItemBean.parkingName)))
            initHistoryListData()
            backToMap(parkingItemBean.parkingId)
        }
        false
    }
}
