package com.fenviren.dj.dalvivo_check_control.ui.main.finishdetail.model

/**
 * 收车详情
 */
class FinishDetailBean(var count: Int?, var taskType: String?)
