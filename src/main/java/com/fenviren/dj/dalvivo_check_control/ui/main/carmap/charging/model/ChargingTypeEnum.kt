/*
 * Integer codes for the two charging types: TIME is 1 and ELE is 2.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

enum class ChargingTypeEnum(val chargingType : Int) {
    CHARGING_TYPE_TIME(1),
    CHARGING_TYPE_ELE(2)
}
