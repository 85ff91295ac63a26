/*
 * Holds one page of fuel-station results: for each station, its location, distance, identifiers,
 * logo and two prices.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

/**
 * Both the last-page flag and the station list may be null, so callers must handle either being
 * absent.
 */
data class OilStationsBean(val lastPage: Boolean?, val list: List<OilStationsInfo>?) {

    data class OilStationsInfo(
        val distance: Double?, // 到加油站距离
        val gasAddress: String, // 地址
        val gasAddressLatitude: Double?, // 纬度
        val gasAddressLongitude: Double?, // 经度
        val gasId: String, // 加油站Id
        val gasLogoSmall: String, // 加油站Logo缩略图
        val gasName: String, // 加油站名称
        val operatorId: String, // 运营商Id
        val priceYfq: Double,
        val discountPrice: Double // 折扣价格
    )
}
