/*
 * Wraps an AMap BitmapDescriptor as a Glide Resource so it can be stored in a Glide LruCache,
 * which weighs each entry by the byte size of its bitmap.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.cache

import com.amap.api.maps.model.BitmapDescriptor
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.util.Util

class BitmapDescriptorResource(private val bitmapDescriptor: BitmapDescriptor) :
    Resource<BitmapDescriptor> {
    override fun getResourceClass(): Class<BitmapDescriptor> {
        return BitmapDescriptor::class.java
    }

    override fun get(): BitmapDescriptor {
        return bitmapDescriptor
    }

    // Measured once, while the bitmap is live: a cached icon can be recycled while still cached.
    private val mSize = Util.getBitmapByteSize(bitmapDescriptor.bitmap)

    override fun getSize(): Int {
        return mSize
    }

    override fun recycle() {
        bitmapDescriptor.bitmap.recycle()
    }

    companion object {
        /**
         * Maps a null descriptor to null instead of throwing, so a null descriptor can be passed
         * straight on to the cache's put.
         */
        fun obtain(bitmapDescriptor: BitmapDescriptor?): BitmapDescriptorResource? {
            return if (bitmapDescriptor != null) {
                BitmapDescriptorResource(bitmapDescriptor)
            } else {
                null
            }
        }
    }
}
