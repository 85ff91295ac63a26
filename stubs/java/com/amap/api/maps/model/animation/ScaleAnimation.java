// Stands in for the AMap SDK's marker ScaleAnimation: ends at the "to" scales
package com.amap.api.maps.model.animation;

public class ScaleAnimation extends Animation {
    private final float toX;
    private final float toY;

    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    public void applyTo(float[] state) {
        state[0] = toX;
        state[1] = toY;
    }
}
