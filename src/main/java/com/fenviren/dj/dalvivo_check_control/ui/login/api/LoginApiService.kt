/*
 * Declares the login endpoints as a Retrofit interface. Each call returns a Deferred that wraps a
 * BaseBean, to be awaited from coroutines.
 */
package com.fenviren.dj.dalvivo_check_control.ui.login.api

import android.support.v4.util.ArrayMap

import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.ui.login.model.LoginBean

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApiService {

    @POST("login")
    fun login(@Body map: ArrayMap<String, Any>): Deferred<BaseBean<LoginBean>>

    @GET("sendSmsCode")
    fun getAuthCode(@Query("phoneNo") phoneNo: String): Deferred<BaseBean<Any>>

}
