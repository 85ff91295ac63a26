/*
 * Lazily builds one shared MapAPiService from RetrofitHelper's Retrofit instance on first access.
 */
@file:JvmName("MapAPiServiceKt")

package com.fenviren.dj.dalvivo_check_control.ui.main.map.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

val mMapAPiService: MapAPiService by lazy {
    RetrofitHelper.getRetrofit().create(MapAPiService::class.java)
}
