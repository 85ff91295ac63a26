// Part of the AMap map stand-in: what a Marker or Polyline asks of the map it is on (the stand-in AMap answers)
package com.amap.api.maps.model;

public interface MapHost {
    void remove(Object overlay);

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);

    /** Something drawn changed. */
    void changed();
}
