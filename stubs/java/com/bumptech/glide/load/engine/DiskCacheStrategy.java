// Replaces Glide's load.engine.DiskCacheStrategy (com.bumptech.glide, from Google's Maven here unreachable); the replacement keeps no disk cache, so every request loads from its source as NONE asks
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
