package com.fenviren.dj.dalvivo_check_control.common.cache

import android.content.Context
import java.io.File

/**
 * 磁盘缓存: strings kept under keys, one file per key in the app's cache directory.
 * @name ACache
 */
class ACache private constructor(private val mCacheDir: File) {

    @Synchronized
    fun put(key: String, value: String) {
        // Made again on each put, since the system may clear the cache directory between calls.
        mCacheDir.mkdirs()
        // Written to a side file first, so a reader never sees half a value.
        val tmp = File(mCacheDir, "${key.hashCode()}.tmp")
        tmp.writeText(value)
        // The finished side file takes the key's file name, replacing any earlier value.
        tmp.renameTo(getFile(key))
    }

    /**
     * @return the value put under the key, or null when there is none
     */
    @Synchronized
    fun getAsString(key: String): String? {
        val file = getFile(key)
        return if (file.exists()) file.readText() else null
    }

    private fun getFile(key: String) = File(mCacheDir, key.hashCode().toString())

    companion object {
        private val mInstanceMap = HashMap<String, ACache>()

        @Synchronized
        fun get(context: Context): ACache {
            val dir = File(context.cacheDir, "ACache")
            // One instance per directory, so its synchronized methods order every read and write
            // on that directory.
            return mInstanceMap.getOrPut(dir.absolutePath) { ACache(dir) }
        }
    }
}
