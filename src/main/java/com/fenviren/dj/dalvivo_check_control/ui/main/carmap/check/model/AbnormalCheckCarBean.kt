/*
 * Pairs an id with drawable and string resources for one abnormal-check item.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.check.model

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class AbnormalCheckCarBean(val id: Int, @DrawableRes val imgResId: Int, @StringRes val descResId: Int)
