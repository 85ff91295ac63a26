/*
 * Immutable pair of a title and a description, both non-null strings.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

data class InsuranceInfoBean(
    //标题
    val title : String,
    //描述
    val desc : String
)
