// Replaces Glide's load.engine.Resource (com.bumptech.glide, from Google's Maven here unreachable): a cached value with its size
package com.bumptech.glide.load.engine;

public interface Resource<Z> {

    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
