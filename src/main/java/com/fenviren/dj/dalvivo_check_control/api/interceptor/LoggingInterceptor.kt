package com.fenviren.dj.dalvivo_check_control.api.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.util.concurrent.TimeUnit

/**
 * 网络日志: logs each request and response through Log when loggable
 * @name LoggingInterceptor
 */
class LoggingInterceptor private constructor(private val builder: Builder) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!builder.isLoggable) return chain.proceed(request)
        if (builder.isLogRequest) log(builder.requestTag, requestLines(request))
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        if (builder.isLogResponse) {
            log(builder.responseTag, responseLines(response, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)))
        }
        return response
    }

    private fun requestLines(request: Request): List<String> {
        val lines = mutableListOf("${request.method()} ${request.url()}")
        request.headers().names().forEach { lines.add("$it: ${request.header(it)}") }
        request.body()?.let { body ->
            if (isText(body.contentType())) {
                val buffer = Buffer()
                body.writeTo(buffer)
                lines.add(buffer.readUtf8())
            } else {
                lines.add("(${body.contentLength()} bytes of ${body.contentType()})")
            }
        }
        return lines
    }

    private fun responseLines(response: Response, tookMs: Long): List<String> {
        val lines = mutableListOf("${response.code()} ${response.message()} ${response.request().url()} (${tookMs}ms)")
        response.headers().names().forEach { lines.add("$it: ${response.header(it)}") }
        // Peeks, so the body stays unread for the caller.
        val body = response.peekBody(1024 * 1024L)
        if (isText(body.contentType())) lines.add(body.string())
        return lines
    }

    private fun isText(type: MediaType?): Boolean =
        type != null && (type.type() == "text" || type.subtype().contains("json") || type.subtype().contains("x-www-form-urlencoded"))

    private fun log(tag: String, lines: List<String>) {
        val prefix = if (builder.isHideVerticalLine) "" else "│ "
        lines.forEach { Log.i(tag, prefix + it) }
    }

    class Builder {
        internal var isLoggable = false
        internal var isLogRequest = false
        internal var isLogResponse = false
        internal var isHideVerticalLine = false
        internal var requestTag = "Request"
        internal var responseTag = "Response"

        fun loggable(loggable: Boolean) = apply { isLoggable = loggable }

        // 打印请求
        fun request() = apply { isLogRequest = true }

        fun requestTag(tag: String) = apply { requestTag = tag }

        // 打印响应
        fun response() = apply { isLogResponse = true }

        fun responseTag(tag: String) = apply { responseTag = tag }

        // Lines go out without the "│ " in front
        fun hideVerticalLine() = apply { isHideVerticalLine = true }

        fun build() = LoggingInterceptor(this)
    }
}
