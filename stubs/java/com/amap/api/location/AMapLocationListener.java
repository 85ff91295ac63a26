// Stands in for the AMap location SDK's AMapLocationListener: hears each position report
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
