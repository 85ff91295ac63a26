// Replaces Glide's request.target.Target (com.bumptech.glide, from Google's Maven here unreachable): what a request shows while it loads, on failure, and when its resource is ready (all on the main thread)
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public interface Target<R> {

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    void onResourceReady(R resource);
}
