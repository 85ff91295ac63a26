/*
 * Maps a failed request's throwable to a Chinese message for the user and sets errorCode to its
 * ErrorStatus category, taking the first matching branch. For example, an HttpException with code
 * 503 gives "服务器异常(503)，请稍后重试" and SERVER_ERROR.
 */
package com.fenviren.dj.dalvivo_check_control.api.exception

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 统一异常处理: turns a request failure into text for the user
 * @name ExceptionHandle
 */
object ExceptionHandle {

    // ErrorStatus code of the last failure handled
    var errorCode = ErrorStatus.UNKNOWN_ERROR

    /**
     * errorCode is replaced on every call, so read it straight after the call whose failure it
     * should describe.
     */
    fun handleException(e: Throwable): String {
        val errorMsg: String
        when (e) {
            is HttpException -> {
                errorCode = ErrorStatus.SERVER_ERROR
                errorMsg = "服务器异常(${e.code()})，请稍后重试"
            }
            is SocketTimeoutException -> {
                errorCode = ErrorStatus.NETWORK_ERROR
                errorMsg = "网络连接超时，请稍后重试"
            }
            is ConnectException, is UnknownHostException -> {
                errorCode = ErrorStatus.NETWORK_ERROR
                errorMsg = "网络连接异常，请检查网络"
            }
            is JsonParseException, is MalformedJsonException, is JSONException, is ParseException -> {
                // Parse failures count as SERVER_ERROR, the same category as HTTP errors.
                errorCode = ErrorStatus.SERVER_ERROR
                errorMsg = "数据解析异常"
            }
            is ApiException -> {
                // ApiException carries its message in its cause.
                errorCode = ErrorStatus.API_ERROR
                // With no cause message, this falls back to the exception's own message, and then
                // to "接口异常".
                errorMsg = e.cause?.message ?: e.message ?: "接口异常"
            }
            else -> {
                // Anything not listed above lands here, including other IOExceptions.
                errorCode = ErrorStatus.UNKNOWN_ERROR
                errorMsg = "未知错误，请稍后重试"
            }
        }
        return errorMsg
    }
}
