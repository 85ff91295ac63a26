package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.model

//待做任务工作描述
data class WorkDescInfo(
        var childTaskType: String,
        var childTaskTypeName: String,
        var score: String?
)
