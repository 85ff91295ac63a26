/*
 * Describes one tab: the Fragment class to create plus its string and drawable resource ids, all
 * mutable after construction.
 */
package com.fenviren.dj.dalvivo_check_control.bean

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment

data class TabItemInfo(
        var fragmentClass: Class<out Fragment>, //需要创建的fragmnet类
        @StringRes var nameResource: Int, //需要加载的资源名称
        @DrawableRes var iconResource: Int) //需要加载的资源id
