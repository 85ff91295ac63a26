// Replaces Glide's util.LruCache (com.bumptech.glide, from Google's Maven here unreachable): least recently used entries go first once the sizes (getSize, 1 per entry unless overridden) pass the maximum
package com.bumptech.glide.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    private final Map<T, Y> cache = new LinkedHashMap<>(100, 0.75f, true);
    private final long maxSize;
    private long currentSize;

    public LruCache(long size) {
        this.maxSize = size;
    }

    protected int getSize(Y item) {
        return 1;
    }

    public synchronized long getCurrentSize() {
        return currentSize;
    }

    public synchronized boolean contains(T key) {
        return cache.containsKey(key);
    }

    public synchronized Y get(T key) {
        return cache.get(key);
    }

    // An item as big as the whole cache is not kept
    public synchronized Y put(T key, Y item) {
        int itemSize = getSize(item);
        if (itemSize >= maxSize) return null;
        if (item != null) currentSize += itemSize;
        Y old = cache.put(key, item);
        if (old != null) currentSize -= getSize(old);
        trimToSize(maxSize);
        return old;
    }

    public synchronized Y remove(T key) {
        Y value = cache.remove(key);
        if (value != null) currentSize -= getSize(value);
        return value;
    }

    public void clearMemory() {
        trimToSize(0);
    }

    /**
     * Entries leave without a callback; Glide's LruCache calls onItemEvicted for each one it
     * evicts.
     */
    protected synchronized void trimToSize(long size) {
        Iterator<Map.Entry<T, Y>> it = cache.entrySet().iterator();
        while (currentSize > size && it.hasNext()) {
            Map.Entry<T, Y> last = it.next();
            it.remove();
            currentSize -= getSize(last.getValue());
        }
    }
}
