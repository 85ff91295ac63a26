/*
 * Immutable holder of configuration switches and one integer limit; every field is nullable, so
 * callers must handle absent values.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.model

data class ConfigInfoBean(
    val cleanSendAndPickSwitch: Boolean?,
    val crossGridDispatchSwitch: Boolean?,
    val enableScheduleMap: Boolean?,
    val cleanWorkSwitch: Boolean?,
    val cleanSupplierUser: Boolean?,
    val greaterThanCarLimit: Int?
)
