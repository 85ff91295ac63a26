// Stands in for the GlideRequests class that Glide's annotation processor generates for the app: a RequestManager whose requests are GlideRequests
package com.fenviren.dj.dalvivo_check_control.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

public class GlideRequests extends RequestManager {

    GlideRequests(Context context) {
        super(context);
    }

    GlideRequests(android.support.v4.app.Fragment fragment) {
        super(fragment);
    }

    /**
     * Every request starts here: the parent's asBitmap, asDrawable and load build their requests
     * through as(), so the casts below hold.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * load(String) goes through asDrawable, so the result is a GlideRequest<Drawable>; call
     * asBitmap() first to get a Bitmap instead.
     */
    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }
}
