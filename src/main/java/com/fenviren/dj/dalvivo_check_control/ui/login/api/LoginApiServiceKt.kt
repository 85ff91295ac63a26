/*
 * Creates one LoginApiService from the shared Retrofit instance on first access, then reuses it.
 */
@file:JvmName("LoginApiServiceKt")

package com.fenviren.dj.dalvivo_check_control.ui.login.api

import com.fenviren.dj.dalvivo_check_control.api.RetrofitHelper

val mLoginApiService: LoginApiService by lazy {
    RetrofitHelper.getRetrofit().create(LoginApiService::class.java)
}
