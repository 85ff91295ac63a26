/*
 * Holds one oil grade's prices and an optional list of gun numbers.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.oil.model

data class OilPricesInfo(
    val oilName: String,
    val oilNo: Int,
    val oilType: Int,
    val priceGun: Int,
    val priceOfficial: Int,
    val priceUnit: Int,
    val gunNos: List<GunNosInfo>?,
    var selected: Boolean
) {
    /**
     * Only selected is mutable, here and in the outer class, so selection can change in place.
     */
    data class GunNosInfo(
        val id: Int,
        val name: String,
        var selected: Boolean
    )
}
