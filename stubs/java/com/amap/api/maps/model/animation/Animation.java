// Stands in for the AMap SDK's marker Animation: the stand-in applies the state an animation ends in, without playing it
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    long duration;
    Interpolator interpolator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /** Sets {scale x, scale y, alpha} to what they are when this animation has run. */
    public abstract void applyTo(float[] state);
}
