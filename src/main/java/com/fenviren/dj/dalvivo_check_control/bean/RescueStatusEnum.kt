/*
 * Pairs each two-digit string work status code with its display text.
 */
package com.fenviren.dj.dalvivo_check_control.bean

enum class RescueStatusEnum( val workStatus: String, val workDesc: String) {
    ORDERING("02","已预定"),
    OPERATING("20","运维中");
}
