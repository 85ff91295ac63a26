package com.fenviren.dj.dalvivo_check_control.ui.main.point.model

/**
 * @ Description : 积分常量类

 */
object PointOperateType {
    /**
     * 加积分
     */
    const val ADD_TYPE = 1

    /**
     * 扣积分
     */
    const val MINUS_TYPE = 2


}
