/*
 * Holds the string codes "1" to "4" that identify which page to show.
 */
package com.fenviren.dj.dalvivo_check_control.bean

class ShowPageType {
    companion object {
        const val TAKING = "1" //接单页
        const val OPERATING = "2" //运维页
        const val RESCUING = "3" //救援页
        const val CAR_INFO = "4" //车辆信息页
    }
}
