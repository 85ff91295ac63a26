/*
 * Has the same four fields as ChargingBrandBean, but both operator ids may also be null here; only
 * companyName is required.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

import java.io.Serializable

data class ChargingCompanyBean(
    var operatorId: String?,
    var cooperationOperatorId: String?,
    var companyName: String,
    var icon: String?
) : Serializable
