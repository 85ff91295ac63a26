package com.fenviren.dj.dalvivo_check_control.api.interceptor

/**
 * 网络日志: RetrofitHelper builds one with logging off and never adds it to the client, so only its builder is here
 * @name LoggingInterceptor
 */
class LoggingInterceptor private constructor() {

    /**
     * Every option returns this same builder and keeps nothing, so build always gives an
     * interceptor with no settings.
     */
    class Builder {
        fun loggable(loggable: Boolean) = this

        // 打印请求
        fun request() = this

        fun requestTag(tag: String) = this

        // 打印响应
        fun response() = this

        fun responseTag(tag: String) = this

        fun hideVerticalLine() = this

        fun build() = LoggingInterceptor()
    }
}
