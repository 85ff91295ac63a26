/*
 * Pairs a Fragment subclass with a string and a drawable resource ID; the annotations let lint
 * flag wrong resource types.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.model

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

data class TabItemInfo(
    var fragmentClass: Class<out Fragment>,
    @StringRes var nameResource: Int,
    @DrawableRes var iconResource: Int
)
