/*
 * Mutable user profile holding identity, grid and role, daily and monthly counts, ranks and
 * points, plus a list of cities.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.model

data class UserInfoBean(
    var userName: String,
    var sim: String,
    var gridName: String?,
    var roleName: String?,
    var onWorkTime: Long,
    var dayCount: Int,
    var dayRank: Int,
    var monthCount: Int,
    var monthRan: Int,
    var dayPoint: Double,
    var monthPoint: Double,
    var cityName: String?,
    var listCity: List<CityInfo>
) {
    /**
     * As a data class, its equals and hashCode compare all four fields, so two cities match only
     * if both coordinates match too.
     */
    data class CityInfo(
        var cityCode: String,
        var cityName: String,
        var lat: Double,
        var lon: Double
    )
}
