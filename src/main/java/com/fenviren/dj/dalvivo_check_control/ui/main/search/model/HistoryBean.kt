/*
 * Holds one key and value string pair, with car set to false unless the caller passes it.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.search.model

data class HistoryBean(var key:String,var value:String,var car:Boolean=false)
