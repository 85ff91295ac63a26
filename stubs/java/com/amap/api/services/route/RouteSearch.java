// Stands in for the AMap search SDK's RouteSearch: plans drive and walk routes without a server. A walk goes straight; a drive goes in legs along the meridians and parallels (east-west, then north-south) through any passed points. Distances are great-circle metres, durations come from a plain speed; results arrive on the main looper
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    /** Metres a second: 30 km/h in town traffic, 5 km/h on foot. */
    private static final double DRIVE_SPEED = 30 / 3.6, WALK_SPEED = 5 / 3.6;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /** mode (the SDK's driving strategy), the areas and the road to avoid do not change a route without roads. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            passedBy = passedByPoints;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        List<LatLonPoint> stops = new ArrayList<>();
        stops.add(ft.from);
        if (query.passedBy != null) stops.addAll(query.passedBy);
        stops.add(ft.to);
        List<DriveStep> steps = new ArrayList<>();
        double distance = 0;
        for (int i = 1; i < stops.size(); i++) {
            LatLonPoint a = stops.get(i - 1), b = stops.get(i), corner = new LatLonPoint(a.getLatitude(), b.getLongitude());
            for (LatLonPoint[] leg : new LatLonPoint[][]{{a, corner}, {corner, b}}) {
                double d = distance(leg[0], leg[1]);
                if (d == 0) continue;
                steps.add(new DriveStep(Arrays.asList(leg)));
                distance += d;
            }
        }
        DriveRouteResult result = new DriveRouteResult(ft.from, ft.to,
                Arrays.asList(new DrivePath((float) distance, Math.round(distance / DRIVE_SPEED), steps)));
        handler.post(() -> {
            // Always reports success here; if the start equals the end, the path has no steps and
            // distance 0. The SDK reports failures with other codes.
            if (listener != null) listener.onDriveRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        double distance = distance(ft.from, ft.to);
        WalkRouteResult result = new WalkRouteResult(ft.from, ft.to, Arrays.asList(new WalkPath((float) distance,
                Math.round(distance / WALK_SPEED), Arrays.asList(new WalkStep(Arrays.asList(ft.from, ft.to))))));
        handler.post(() -> {
            if (listener != null) listener.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
        });
    }

    /** Great-circle metres. */
    static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude()), dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
