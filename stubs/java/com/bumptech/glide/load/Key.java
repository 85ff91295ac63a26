// Replaces Glide's load.Key (com.bumptech.glide, from Google's Maven here unreachable): identifies a cached resource
package com.bumptech.glide.load;

import java.security.MessageDigest;

public interface Key {

    void updateDiskCacheKey(MessageDigest messageDigest);
}
