package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.report.model

/**
 * isLost uses 0 normal, 1 damaged, 2 lost; null means no state given.
 */
data class MaterialInfoBean(
    var materielTitle: String?, // 物料的标题
    var materielType: String, // 物料的种类
    var isLost: Int?, // 是否丢失: 0正常 1 损坏 2 丢失
    var isSelected: Boolean // 是否选中（在self task界面中）
)
