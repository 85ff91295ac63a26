/*
 * Code and name pair with a mutable isSelected flag, its only var field.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model

data class DataReportWorkTypeBean(
        val code: String,
        val name: String,
        var isSelected: Boolean
)
