/*
 * Builds one Retrofit instance on first request and caches it for the whole process. Its OkHttp
 * client adds the token interceptor, fixed timeouts and connection retry. The base URL is read
 * from preferences only when the instance is built. Changing the server therefore needs
 * destroyRetrofit followed by another get, which rebuilds the instance with the current URL.
 */
package com.fenviren.dj.dalvivo_check_control.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.fenviren.dj.dalvivo_check_control.api.interceptor.LoggingInterceptor
import com.fenviren.dj.dalvivo_check_control.api.interceptor.TokenInterceptor
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * Volatile makes a reference published inside the lock visible to threads that check it
     * without locking.
     */
    @Volatile
    private var mRetrofit: Retrofit? = null

    /**
     * The reified type lets a service interface be created without passing its class explicitly.
     */
    private inline fun <reified T> createApiService(): T {
        val retrofit = getRetrofit()
        return retrofit.create(T::class.java)
    }

    fun getRetrofit(): Retrofit {
        // Double-checked locking means only the first caller, or the first after destroyRetrofit,
        // builds the instance, and later calls skip the lock.
        if (mRetrofit == null) {
            synchronized(RetrofitHelper::class.java) {
                if (mRetrofit == null) {
                    val loggingInterceptor = initLoggingInterceptor()
                    val okHttpClient = initOkHttpClient(loggingInterceptor)
                    mRetrofit = initRetrofit(okHttpClient)
                }
            }
        }
        return mRetrofit!!
    }

    /**
     * Same lazy build as getRetrofit, but the return type is nullable.
     */
    fun getRetrofitx(): Retrofit? {
        if (mRetrofit == null) {
            synchronized(RetrofitHelper::class.java) {
                if (mRetrofit == null) {
                    val loggingInterceptor = initLoggingInterceptor()
                    val okHttpClient = initOkHttpClient(loggingInterceptor)
                    mRetrofit = initRetrofit(okHttpClient)
                }
            }
        }
        return mRetrofit
    }

    private fun initLoggingInterceptor() =
        LoggingInterceptor.Builder()
            .loggable(false)
            .request()
            .requestTag("Request")
            .response()
            .responseTag("Response")
            .hideVerticalLine()
            .build()


    private fun initOkHttpClient(loggingInterceptor: LoggingInterceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(TokenInterceptor())
        // Connecting is limited to 40 seconds, and reading and writing are each limited to 90
        // seconds.
        builder.connectTimeout(40, TimeUnit.SECONDS)
        builder.readTimeout(  90, TimeUnit.SECONDS)
        builder.writeTimeout( 90, TimeUnit.SECONDS)

        // 错误重连
        builder.retryOnConnectionFailure(true)
        return builder.build()
    }

    /**
     * An empty server URL preference falls back to a placeholder base URL. Gson converts the
     * bodies, and the coroutine adapter lets service methods return Deferred.
     */
    private fun initRetrofit(okHttpClient: OkHttpClient): Retrofit {
        val builder = Retrofit.Builder()
            .baseUrl(PreferencesUtils.mServerUrl.ifEmpty { "http://api.example/" })
            .client(okHttpClient)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(GsonConverterFactory.create())
        return builder.build()
    }

    fun  destroyRetrofit(){
            // Only the cached reference is dropped, so services created earlier keep using the old
            // instance.
            mRetrofit = null
    }

    private fun addQueryParameterInterceptor(): Interceptor {
        val queryParameterInterceptor = Interceptor { chain ->
            val originalRequest = chain.request()
            // Rebuilds the request URL with no changes and passes the request on.
            val modifiedUrl = originalRequest.url()
                .newBuilder()
                .build()
            val request = originalRequest.newBuilder().url(modifiedUrl).build()
            chain.proceed(request)
        }
        return queryParameterInterceptor
    }
}
