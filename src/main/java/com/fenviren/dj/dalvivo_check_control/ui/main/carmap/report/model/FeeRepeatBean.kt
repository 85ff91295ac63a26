package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model

/**
 * 判断搜多种类费用（比如加油/充电费用）是否可重复添加
 */
data class FeeRepeatBean (
    var oilFeeRepeat: Boolean?, // 用于区分加油费用是否可重复添加
    var parkingFeeRepeat: Boolean?, // 用于区分停车费用是否可重复添加
    var chargeParkingFeeRepeat: Boolean? // 用于区分带充电停车费用是否可重复添加
)
