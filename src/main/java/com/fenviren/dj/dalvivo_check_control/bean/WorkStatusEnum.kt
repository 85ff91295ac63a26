/*
 * Pairs each integer work status code with its display text.
 */
package com.fenviren.dj.dalvivo_check_control.bean

enum class WorkStatusEnum(val workStatus: Int, val workDesc: String) {
    ORDERING(1, "已预定"),
    OPERATING(2, "运维中");
}
