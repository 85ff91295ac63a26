/*
 * Generic wrapper holding a response code, message and typed result.
 */
package com.fenviren.dj.dalvivo_check_control.bean.base

data class BaseBean<T>(
        /*响应状态码*/
        var code: Int,
        /*响应信息*/
        var message: String,
        /*响应内容实体*/
        var result: T
)
