package com.fenviren.dj.dalvivo_check_control.ui.main.returnparking.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

/**
 * @Description    还车停车场网络请求服务，首次使用时创建
 */
val mReturnParkingApiService by lazy { RetrofitHelper.getRetrofit().create(ReturnParkingApiService::class.java) }
