// Stands in for the AMap SDK's Circle: a circle on the map that tells whether a point lies in it
package com.amap.api.maps.model;

public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    /** Within the radius of the centre, by great-circle distance. */
    public boolean contains(LatLng point) {
        LatLng c = options.getCenter();
        double dLat = Math.toRadians(point.latitude - c.latitude), dLng = Math.toRadians(point.longitude - c.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(c.latitude)) * Math.cos(Math.toRadians(point.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))) <= options.getRadius();
    }
}
