package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

/**
 * Description: 实例化
 */
val mCarMapApiService: CarMapApiService by lazy {
    // 实例化
    val retrofit = RetrofitHelper.getRetrofit()
    // 返回接口
    retrofit.create(CarMapApiService::class.java)
}
