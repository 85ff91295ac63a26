/*
 * Exposes one lazily created, shared MainAPiService implementation.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

//懒加载创建的主模块接口服务
val mMainAPiService: MainAPiService by lazy{
    // Runs only on first access; default lazy is synchronized.
    RetrofitHelper.getRetrofit().create(MainAPiService::class.java)
}
