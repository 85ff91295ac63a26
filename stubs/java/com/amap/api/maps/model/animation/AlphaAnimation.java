// Stands in for the AMap SDK's marker AlphaAnimation: ends at the "to" alpha
package com.amap.api.maps.model.animation;

public class AlphaAnimation extends Animation {
    private final float toAlpha;

    public AlphaAnimation(float fromAlpha, float toAlpha) {
        this.toAlpha = toAlpha;
    }

    @Override
    public void applyTo(float[] state) {
        state[2] = toAlpha;
    }
}
