// Replaces Glide's RequestManager (com.bumptech.glide, from Google's Maven here unreachable): starts requests for an Activity, a Fragment or a Context; results for a destroyed Activity or a detached Fragment are dropped
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    protected final Context context;
    private final Activity activity;
    private final android.support.v4.app.Fragment fragment;

    /**
     * Glide builds its RequestManager from a Glide instance, a Lifecycle and a tree node. This
     * stub takes only a Context and registers no lifecycle listener.
     */
    public RequestManager(Context context) {
        this(context, null);
    }

    public RequestManager(android.support.v4.app.Fragment fragment) {
        this(fragment.getContext(), fragment);
    }

    private RequestManager(Context context, android.support.v4.app.Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    boolean isActive() {
        if (fragment != null && (!fragment.isAdded() || fragment.getActivity() == null)) return false;
        return activity == null || !activity.isDestroyed();
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(this, resourceClass, context);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return as(Bitmap.class);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return as(Drawable.class);
    }

    public RequestBuilder<Drawable> load(String string) {
        return asDrawable().load(string);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return asDrawable().load(resourceId);
    }
}
