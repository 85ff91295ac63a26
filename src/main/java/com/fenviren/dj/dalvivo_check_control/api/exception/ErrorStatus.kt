/*
 * Keeps status codes in one singleton; const and @JvmField entries are static fields to Java,
 * while plain vals need instance getters.
 */
package com.fenviren.dj.dalvivo_check_control.api.exception

object ErrorStatus {
    /**
     * REFRESH_CODE and OTHER_CODE are both -1, so the value alone cannot tell them apart.
     */
    const val REFRESH_CODE = -1
    const val OTHER_CODE = -1
    /**
     * 成功状态码，默认服务器返回200表示成功
     */
    @JvmField
    var SUCCESS = 200

    /**
     * 未知错误
     */
    @JvmField
    var UNKNOWN_ERROR = 1002

    /**
     * 服务器异常
     */
    @JvmField
    var SERVER_ERROR = 1003

    /**
     * 网络异常或者断开
     */
    @JvmField
    var NETWORK_ERROR = 1004

    /**
     * 接口API错误
     */
    @JvmField
    val API_ERROR = 1005
    val NOT_IN_PARKING = 1029
    val OFF_LINE_BY_FINISH = 1040
    /**
     * Shares 1005 with API_ERROR, so a numeric check matches both.
     */
    val OFF_LINE_BY_COMMAND = 1005
    val CAR_UP_DOWN = 1071
    val CAR_DOWN_REASON = 1080
    val RESCUING_AUTO_END = 1060
    val RESERVE_CANCEL_REASON = 1000043
    /**
     * Token过期
     */
    val TOKEN_EXPIRED = 1000
    val CITY_COTY_EMPTY = 1065
    val CITY_CODE_ERROR = -101
}
