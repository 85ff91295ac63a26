/*
 * Bundles eight read-only, non-null strings into one Serializable value; being a data class,
 * equality and copy() compare and carry all eight fields.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

import java.io.Serializable

data class ChargingExtraBean constructor(
    val carId:String,
    val plateNum:String,
    val openChargingRemind:String,
    val decodeResult:String,
    val brandCode:String,
    val operatorId:String,
    val companyName:String,
    val workNo:String
):Serializable{}
