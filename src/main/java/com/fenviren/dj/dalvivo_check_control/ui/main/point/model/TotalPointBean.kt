package com.fenviren.dj.dalvivo_check_control.ui.main.point.model

/**
 * @ Description : 积分总计 数据Bean
 */
data class TotalPointBean(
        //1 -加积分
        var addPoint: Double,
        //2 -减积分
        var subtractionPoint: Double
)
