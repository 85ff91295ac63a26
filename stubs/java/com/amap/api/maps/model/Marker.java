// Stands in for the AMap SDK's Marker: an icon on the map at a position, with a title, an attached object and an info window
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private final MarkerOptions options;
    private final MapHost map;
    private boolean visible = true;
    private boolean clickable = true;
    private boolean removed;
    private Object object;
    private Animation animation;
    /** Scale x, scale y and alpha, as the last animation left them. */
    private final float[] state = {1f, 1f, 1f};

    public Marker(MarkerOptions options, MapHost map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (removed) return;
        removed = true;
        map.remove(this);
    }

    public void showInfoWindow() {
        if (!removed) map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /** The animation is not played: the marker takes the state it ends in at once. */
    public void startAnimation() {
        if (animation == null) return;
        animation.applyTo(state);
        map.changed();
    }

    public float getScaleX() {
        return state[0];
    }

    public float getScaleY() {
        return state[1];
    }

    public float getAlpha() {
        return state[2];
    }
}
