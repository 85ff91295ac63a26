/*
 * Holds four distinct Int constants, 1 to 4, with no enum type restricting them.
 */
package com.fenviren.dj.dalvivo_check_control.bean

class CarStatusShowType {
    companion object {
        const val SERIVING = 1
        const val OPERATING = 2
        const val HAS_WORK = 3
        const val NO_WORK = 4
    }
}
