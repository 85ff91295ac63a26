/*
 * Holds one grid's identifier and display name as a plain value pair.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.limitcar.model

data class GridBean(val gridId:String,val gridName:String)
