/*
 * Adds a token header and shared query parameters to every outgoing OkHttp request, then checks
 * each reply for session-ending codes. intercept runs initHeader, then initUrlParams, then
 * initTokenExpired, all on one Request.Builder. If the JSON reply reports an expired token or an
 * empty city code, the stored token is cleared, details are cached and the login screen opens, but
 * the response is still returned.
 */
package com.fenviren.dj.dalvivo_check_control.api.interceptor

import android.content.Intent

import com.igexin.sdk.PushManager
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.common.cache.ACache
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.extra.getDeviceId as getTelephonyDeviceId // Context.getDeviceId() (API 34) would hide the extension
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import com.fenviren.dj.dalvivo_check_control.common.util.GsonUtils
import com.fenviren.dj.dalvivo_check_control.common.util.PreferencesUtils
import com.fenviren.dj.dalvivo_check_control.ui.login.view.LoginActivity
import com.fenviren.dj.dalvivo_check_control.ui.main.view.MainActivity

import java.io.IOException

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

class TokenInterceptor : Interceptor {

    companion object {
        /**
         * A caller puts this value in a methodType request header to keep its body as it is
         * instead of having it re-encoded as JSON.
         */
        const val POST_FILE = "postFile"
    }

    /**
     * Created on first use, which happens only when a session-ending reply is seen.
     */
    private val mACache: ACache by lazy { ACache.get(applicationContext) }

    private val mStringBuilder = StringBuilder()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response? {
        // The order matters: initUrlParams sets the URL on the builder made by initHeader, and the
        // last step sends whatever that builder holds.
        return try {
            val request = chain.request()
            val builder = initHeader(request)
            initUrlParams(request, builder)
            initTokenExpired(builder, chain)
        } catch (e: Throwable) {
            // Other throwables are wrapped so failures leave through the IOException path that
            // OkHttp expects from interceptors.
            if (e is IOException)
                throw e
            else
                throw IOException(e)
        }
    }

    private fun initHeader(request: Request): Request.Builder {
        var requestBuilder: Request.Builder
        // A token held in MainActivity takes priority; the stored preference is read only when
        // that is null.
        var token = MainActivity.mCommonToken
        if (token == null) {
            token = PreferencesUtils.getToken()
        }

        if (request.method() == "GET") {
            requestBuilder = request.newBuilder()
                    .header("token", token)
        } else if (request.headers("methodType").contains(POST_FILE)) {
            requestBuilder = request.newBuilder()
                    .header("token", token)
        } else {
            // The body is read into a string and sent again with post(), so the outgoing request
            // becomes POST with a JSON UTF-8 content type, whatever its original method.
            requestBuilder = request.newBuilder()
                    .header("token", token)
                    .post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bodyToString(request.body())))
        }

        return requestBuilder
    }


    private fun bodyToString(request: RequestBody?): String {
        try {
            val buffer = Buffer()
            // A request with no body yields an empty string, so the rebuilt request carries an
            // empty JSON body.
            if (request != null)
                request.writeTo(buffer)
            else
                return ""
            return buffer.readUtf8()
        } catch (e: IOException) {
            return "did not work"
        }

    }

    private fun initUrlParams(request: Request, requestBuilder: Request.Builder) {

        // addQueryParameter appends rather than replaces, so a URL that already has lat=1 ends up
        // with two lat values.
        val urlBuilder = request.url().newBuilder()
                .addQueryParameter("cityCode", MainActivity.mCommonCityCode ?: PreferencesUtils.cityCode)//城市
                .addQueryParameter("lat", PreferencesUtils.mLat)//纬度
                .addQueryParameter("lon", PreferencesUtils.mLng)//经度
                .addQueryParameter("loginTime", PreferencesUtils.mLoginTime)//登录时间
                .addEncodedQueryParameter("platform", "Android")//系统类型
                .addQueryParameter("appVersion", "2.5.2.1299")//版本号
                .addQueryParameter("deviceId", applicationContext.getTelephonyDeviceId() ?: "")//设备id
                .addQueryParameter("pushToken", PushManager.getInstance().getClientid(applicationContext))//推送token
        requestBuilder.url(urlBuilder.build())
    }

    private fun initBody(request: Request, requestBuilder: Request.Builder) {
        if (request.body() is FormBody) {
            val body = FormBody.Builder()
            mStringBuilder.setLength(0)
            val formBody = request.body() as FormBody
            for (i in 0 until formBody.size()) {
                body.addEncoded(formBody.encodedName(i), formBody.encodedValue(i))
                mStringBuilder.append(formBody.encodedName(i)).append(",")
            }
            if(!mStringBuilder.contains("lat")) body.add("lat", PreferencesUtils.mLat)
            if(!mStringBuilder.contains("lon")) body.add("lon", PreferencesUtils.mLng)
            body.add("loginTime", PreferencesUtils.mLoginTime)
            requestBuilder.method(request.method(), body.build())
        }
    }

    /**
     * token过期gotologin 清除数据
     */
    private fun initTokenExpired(requestBuilder: Request.Builder, chain: Interceptor.Chain): Response? {
        val request = requestBuilder.build()
        val response = chain.proceed(request)
        // 1024 * 1024.toLong() is 1,048,576 as a Long; peekBody copies at most that many bytes and
        // leaves the real body unread for the caller.
        val peekBody = response?.peekBody(1024 * 1024.toLong())

        val responseString: String? = peekBody?.string()

        if (responseString != null && GsonUtils.isJson(responseString)) {
            val resBean = GsonUtils.fromJson<BaseBean<Any>>(responseString)
            // Only these two codes end the session; any other code, or a reply that is not JSON,
            // passes through untouched.
            if (resBean.code == ErrorStatus.TOKEN_EXPIRED || resBean.code == ErrorStatus.CITY_COTY_EMPTY) {
                loge("httpInfo==" + request?.url() + "//" + responseString)
                val httpInfo = "httpInfo==" + request?.url() + "//" + (request?.headers() ?: null) + "//" + responseString

                mACache.put("tokenInvalid", httpInfo)
                PreferencesUtils.setToken("")
                val intent = Intent(applicationContext, LoginActivity::class.java)
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                applicationContext.startActivity(intent)
            }
        }

        // The response goes back to the caller even after the login screen is launched.
        return response
    }

}
