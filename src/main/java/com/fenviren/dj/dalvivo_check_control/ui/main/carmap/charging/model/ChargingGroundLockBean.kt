/*
 * Holds one connector's station, lock and parking status codes as integers; unlike the other beans
 * here, it is not Serializable.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.charging.model

data class ChargingGroundLockBean constructor(
    val stationId:String,
    val status:Int,
    val lockStatus:Int,
    val parkStatus:Int,
    val connectorId:String) {

    companion object{
        /**
         * A const val is inlined at each use site at compile time.
         */
        const val LOCK_UP_STATUS = 0
    }
}
