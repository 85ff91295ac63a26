// Stands in for the AMap SDK's Polyline: a line on the map until removed
package com.amap.api.maps.model;

public final class Polyline {
    private final MapHost map;

    public Polyline(MapHost map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
