package com.fenviren.dj.dalvivo_check_control.bean

/**
 * Constant values 0 to 2 for parking supply types.
 */
class ParkingSupplyType {
    companion object {
        /**owners balance */
        const val BALANCE = 0
        /**
         * offer relative people to buy and distribution your parking
         */
        const val REWARD = 1
        /**All parking and all equipment is idle */
        const val IDLE = 2
    }
}
