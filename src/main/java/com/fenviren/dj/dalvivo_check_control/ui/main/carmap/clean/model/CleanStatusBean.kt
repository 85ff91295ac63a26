/*
 * Wraps one non-null task status string for a cleaning task.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.clean.model

data class CleanStatusBean(var taskStatus: String)
