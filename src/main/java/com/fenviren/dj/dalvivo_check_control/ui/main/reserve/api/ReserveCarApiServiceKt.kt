/*
 * Holds one shared ReserveCarApiService, created from RetrofitHelper's Retrofit on first access.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.reserve.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

val mReserveCarApiService: ReserveCarApiService by lazy { RetrofitHelper.getRetrofit().create(ReserveCarApiService::class.java) }
