// Stands in for the AMap location SDK's client: a position device. It reports Android's LocationManager position (the newer of the GPS and network providers' last known locations, which a run sets) at the option's interval on the main looper
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AMapLocationClient {
    /** The SDK's codes for a missing permission, no fix yet, and a position from a mock provider. */
    private static final int ERROR_PERMISSION = 12, ERROR_NO_FIX = 14, ERROR_MOCK = 15;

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
     * The place's fields come from the location's extras when a run gave them ("cityCode", "city", "adCode",
     * "address"); without them the address is the coordinates written out and the city fields are empty.
     */
    private AMapLocation locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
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
        Bundle extras = best.getExtras();
        location.setAddress(String.format(Locale.US, "%s%.6f %s%.6f", best.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(best.getLatitude()),
                best.getLongitude() < 0 ? "西经" : "东经", Math.abs(best.getLongitude())));
        if (extras != null) {
            location.setCityCode(extras.getString("cityCode", ""));
            location.setCity(extras.getString("city", ""));
            location.setAdCode(extras.getString("adCode", ""));
            location.setAddress(extras.getString("address", location.getAddress()));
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
