/*
 * Pairs drawable and string resource IDs for a tool; typeDesc defaults to null.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.tool.model

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class ToolsBean(
    @DrawableRes
    val imgResId: Int,
    @StringRes
    val descResId: Int,
    val typeDesc: String? = null
)
