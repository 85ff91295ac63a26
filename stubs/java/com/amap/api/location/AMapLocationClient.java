// Stands in for the AMap location SDK's client: a position device. It reports Android's LocationManager position (the newer of the GPS and network providers' last known locations, which a run sets) at the option's interval on the main looper, with the city and district it finds in a table of the fleet's districts
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AMapLocationClient {
    /** The SDK's codes for a missing permission, no fix yet, and a position from a mock provider. */
    private static final int ERROR_PERMISSION = 12, ERROR_NO_FIX = 14, ERROR_MOCK = 15;

    /** A district of the fleet stand-in's cities, roughly as a box of latitudes and longitudes. */
    private static final class Region {
        final double south, west, north, east;
        final String city, cityCode, adCode, address;

        Region(double south, double west, double north, double east, String city, String cityCode, String adCode, String address) {
            this.south = south;
            this.west = west;
            this.north = north;
            this.east = east;
            this.city = city;
            this.cityCode = cityCode;
            this.adCode = adCode;
            this.address = address;
        }
    }

    /** City, its telephone code (the SDK's city code), the district's code and the address the SDK gives. */
    private static final Region[] REGIONS = {
            new Region(39.80, 116.435, 40.10, 116.65, "北京市", "010", "110105", "北京市朝阳区"),
            new Region(31.19, 121.46, 31.25, 121.51, "上海市", "021", "310101", "上海市黄浦区"),
    };

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (option.isOnceLocation()) started = false;
            else handler.postDelayed(this, option.getInterval());
            if (listener != null) listener.onLocationChanged(locate());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** The first report comes at once (on the next turn of the main looper), the next ones each interval. */
    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * The place's fields come from the region the position is in; outside them the address is the coordinates
     * written out and the city fields are empty.
     */
    private AMapLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only last known positions are read and no fresh fix is requested, unlike the SDK.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return failure(ERROR_PERMISSION, "缺少定位权限");
        }
        if (best == null) return failure(ERROR_NO_FIX, "定位失败，尚未获得位置");
        if (best.isMock() && !option.isMockEnable()) return failure(ERROR_MOCK, "模拟位置，定位结果不可用");
        AMapLocation location = new AMapLocation(best);
        location.setAddress(String.format(Locale.US, "%s%.6f %s%.6f", best.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(best.getLatitude()),
                best.getLongitude() < 0 ? "西经" : "东经", Math.abs(best.getLongitude())));
        // Outside these boxes no city or street address is given, unlike the SDK, which
        // reverse-geocodes the position.
        for (Region r : REGIONS) {
            if (best.getLatitude() >= r.south && best.getLatitude() <= r.north && best.getLongitude() >= r.west && best.getLongitude() <= r.east) {
                location.setCity(r.city);
                location.setCityCode(r.cityCode);
                location.setAdCode(r.adCode);
                location.setAddress(r.address);
            }
        }
        return location;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
