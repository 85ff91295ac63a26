// Stands in for the GlideRequest class that Glide's annotation processor generates for the app: a RequestBuilder whose options return GlideRequest
package com.fenviren.dj.dalvivo_check_control.common.glide;

import android.content.Context;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Each override calls the RequestBuilder method and casts the result back to GlideRequest. A chain
 * such as load(url).centerCrop().placeholder(id) therefore keeps this type throughout. The casts
 * rely on the parent returning this builder or a copy of the same class.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so GlideRequests.as is where these are made; transcodeClass is the type the
     * load delivers, such as Drawable or Bitmap.
     */
    GlideRequest(RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }
}
