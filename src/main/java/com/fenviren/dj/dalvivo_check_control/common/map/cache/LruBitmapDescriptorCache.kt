package com.fenviren.dj.dalvivo_check_control.common.map.cache

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.cache.MemoryCache
import com.bumptech.glide.util.LruCache

/**
 * LRU keyed by Glide Key, sized in bytes through each resource's getSize.
 */
class LruBitmapDescriptorCache(cacheSize: Long) : LruCache<Key, BitmapDescriptorResource>(cacheSize), MemoryCache {

    override fun put(key: Key, resource: Resource<*>?): Resource<*>? {
        // Resources that are not BitmapDescriptorResource are cast to null instead of failing.
        return super.put(key, resource as? BitmapDescriptorResource)
    }

    override fun getSize(item: BitmapDescriptorResource?): Int {
        return item?.size ?: super.getSize(item)
    }

    @SuppressLint("InlinedApi")
    override fun trimMemory(level: Int) {
        // Moderate pressure or above empties the cache; background level keeps only half of the
        // current bytes.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            // Nearing middle of list of cached background apps
            // Evict our entire bitmap cache
            clearMemory()
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            // Entering list of cached background apps
            // Evict oldest half of our bitmap cache
            trimToSize(currentSize / 2)
        }
    }

    /**
     * No removal callbacks are delivered, so evicted entries are not reported to anyone.
     */
    override fun setResourceRemovedListener(listener: MemoryCache.ResourceRemovedListener) {
        // Do nothing.
    }
}
