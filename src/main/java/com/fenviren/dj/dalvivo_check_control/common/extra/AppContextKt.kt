package com.fenviren.dj.dalvivo_check_control.common.extra

import android.content.Context

/**
 * The application context, for code outside any Context
 */
val applicationContext: Context
    get() = getApplicationContext()
