package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel

/**
 * 错误状态
 */
data class ErrorState constructor(
    val errorMsg: String,
    val errorCode: Int = -17,
    val source: String = ""
) : State()
