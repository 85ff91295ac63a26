// Replaces Glide's load.engine.cache.MemoryCache (com.bumptech.glide, from Google's Maven here unreachable)
package com.bumptech.glide.load.engine.cache;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

/**
 * Glide's MemoryCache also declares getMaxSize and setSizeMultiplier.
 */
public interface MemoryCache {

    interface ResourceRemovedListener {
        void onResourceRemoved(Resource<?> removed);
    }

    long getCurrentSize();

    Resource<?> remove(Key key);

    Resource<?> put(Key key, Resource<?> resource);

    void setResourceRemovedListener(ResourceRemovedListener listener);

    void clearMemory();

    void trimMemory(int level);
}
