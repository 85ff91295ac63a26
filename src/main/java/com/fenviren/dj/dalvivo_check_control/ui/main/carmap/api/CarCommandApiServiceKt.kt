/*
 * Builds the CarCommandApiService Retrofit proxy once, on first read, and shares that instance
 * with every caller.
 */
@file:JvmName("CarCommandApiServiceKt")

package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

val mCarCommandApiService: CarCommandApiService by lazy {
    RetrofitHelper.getRetrofit().create(CarCommandApiService::class.java)
}
