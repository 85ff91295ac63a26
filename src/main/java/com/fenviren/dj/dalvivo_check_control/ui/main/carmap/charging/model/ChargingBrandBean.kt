/*
 * Holds a brand's operator ids, company name and optional icon as mutable, Serializable data where
 * only icon may be null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

import java.io.Serializable

data class ChargingBrandBean(
    var operatorId:String,
    var cooperationOperatorId: String,
    var companyName: String,
    var icon: String?
) : Serializable
