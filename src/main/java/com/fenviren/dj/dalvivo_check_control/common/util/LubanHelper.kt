/*
 * Compresses one image file with Luban and forwards Luban's start, success and error callbacks to
 * optional lambdas. The function returns nothing, so the compressed file arrives only through
 * onSuccess, and any lambda left null simply ignores that event.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

import android.content.Context
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

object LubanHelper {
    @Throws(Exception::class)
    fun with(context: Context, file: File, ignoreSize: Int? = null,
             onStart: (() -> Unit)? = null,
             onError: ((Throwable) -> Unit)? = null,
             onSuccess: ((File) -> Unit)? = null) {
        Luban.with(context)//多张的时候使用 .load(list)
                .load(file)
                .ignoreBy(ignoreSize ?: 100)//100以下不压缩 ---- 看需求使用
                .setCompressListener(object : OnCompressListener {

                    override fun onStart() {
                        onStart?.invoke()
                    }

                    override fun onSuccess(file: File) {
                        onSuccess?.invoke(file)
                    }

                    override fun onError(e: Throwable) {
                        onError?.invoke(e)
                    }
                })
                .launch()
    }
}
