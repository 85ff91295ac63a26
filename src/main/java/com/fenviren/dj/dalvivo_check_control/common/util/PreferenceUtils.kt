/*
 * Provides one shared PreferenceUtils through with(), which locks only while the instance is still
 * null; the class itself holds no data.
 */
package com.fenviren.dj.dalvivo_check_control.common.util

/**
 * @desc 保存一些简单数据的管理类
 */
class PreferenceUtils {
    companion object {
        private var instance: PreferenceUtils? = null
        fun with(): PreferenceUtils{
            if (instance == null){
                synchronized(PreferenceUtils::class.java){
                    if (instance == null)
                        instance = PreferenceUtils()
                }
            }
            return instance!!
        }
    }
}
