package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.finishwork.model

/**
 * describe: 车架信息
 */
data class CarShelfInfoBean(var title: String, var value: String, var selected: Boolean)
