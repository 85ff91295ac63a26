/*
 * Keeps one process-wide cache of map marker icons keyed by Glide Keys and bounded by a byte
 * budget. Callers go through getBitmapDescriptorFromCache(key, view). On a hit it returns the
 * stored descriptor if its bitmap is still live. On a miss it renders the view into a descriptor,
 * wraps it in a BitmapDescriptorResource and stores it under the key. removeCache and clearCache
 * evict entries, and the inner LruBitmapDescriptorCache handles eviction order and size
 * accounting.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.cache

import android.graphics.Bitmap
import android.view.View

import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext

class LruBitmapCache {
    private var lruBitmapDescriptorCache: LruBitmapDescriptorCache? = null

    init {
        // The budget is the memory-cache size in bytes that Glide computes for this device. It is
        // weighed against each entry's bitmap byte count to decide when the least recently used
        // icons are evicted.
        val memorySizeCalculator = MemorySizeCalculator.Builder(applicationContext).build()
        val memoryCacheSize = memorySizeCalculator.memoryCacheSize
        lruBitmapDescriptorCache = LruBitmapDescriptorCache(memoryCacheSize.toLong())
    }

    /**
     * 移除缓存的key
     * @param key Key
     */
    fun removeCache(key: Key) {
        if (lruBitmapDescriptorCache != null) {
            lruBitmapDescriptorCache?.remove(key)
        }
    }

    /**
     * 清除所有缓存
     */
    fun clearCache() {
        if (lruBitmapDescriptorCache != null) {
            lruBitmapDescriptorCache?.clearMemory()
        }
    }

    /**
     * bitmapDescriptor 缓存
     * @param key Key
     * @param bitmapDescriptor BitmapDescriptor?
     */
    private fun putBitmapDescriptorToCache(
        key: Key,
        bitmapDescriptor: BitmapDescriptor?
    ) {
        if (lruBitmapDescriptorCache != null) {
            lruBitmapDescriptorCache?.put(key, BitmapDescriptorResource.obtain(bitmapDescriptor))
        }
    }

    /**
     * 查询bitmapDescriptor缓存
     * @param key Key
     * @return BitmapDescriptor?
     */
    private fun getBitmapDescriptorFromCache(key: Key): BitmapDescriptor? {
        var bitmapDescriptor: BitmapDescriptor? = null
        var bitmap: Bitmap? = null
        // contains() is checked first. A key whose stored bitmap has been recycled counts as a
        // miss, so the public lookup renders the view again and overwrites that entry.
        if (lruBitmapDescriptorCache != null && lruBitmapDescriptorCache!!.contains(key)) {
            bitmapDescriptor = lruBitmapDescriptorCache?.get(key)?.get()
            bitmap = bitmapDescriptor?.bitmap
        }
        if (bitmap != null && !bitmap.isRecycled) {
            return bitmapDescriptor
        }
        return null
    }

    /**
     * 查询bitmapDescriptor缓存，没有的话将view转为bitmapDescriptor并缓存，return bitmapDescriptor
     * @param key Key
     * @param view View
     * @return BitmapDescriptor?
     */
    fun getBitmapDescriptorFromCache(key: Key, view: View): BitmapDescriptor? {
        // After a miss, the new descriptor is stored under this key. A later call with an equal
        // key then returns this icon without rendering, even if it passes a different view.
        var bitmapDescriptor = getBitmapDescriptorFromCache(key)
        if (bitmapDescriptor == null) {
            bitmapDescriptor = convertViewToBitmapDescriptor(view)
            putBitmapDescriptorToCache(key, bitmapDescriptor)
        }
        return bitmapDescriptor
    }

    /**
     * view转bitmapDescriptor
     * @param view View?
     * @return BitmapDescriptor?
     */
    private fun convertViewToBitmapDescriptor(view: View?): BitmapDescriptor? {
        return if (view != null) {
            BitmapDescriptorFactory.fromView(view)
        } else {
            null
        }
    }

    /**
     * Resource转bitmapDescriptor
     * @param viewRes Int
     * @return BitmapDescriptor
     */
    @Suppress("DEPRECATION")
    private fun convertViewToBitmapDescriptor(viewRes: Int): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(viewRes)
    }

    companion object {
        /**
         * Created when the class is first used. The init block needs applicationContext to be
         * ready at that point.
         */
        val instance: LruBitmapCache = LruBitmapCache()
    }
}
