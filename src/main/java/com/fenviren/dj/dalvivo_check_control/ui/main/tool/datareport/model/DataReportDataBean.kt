/*
 * Holds a finished count and a total count as two plain integers.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.datareport.model

data class DataReportDataBean(
        val finished: Int,
        val total: Int
)
