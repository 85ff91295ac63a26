// Stands in for the AMap SDK's map controller: keeps markers, circles, polygons, lines, the camera and the listeners, and draws them on its view (a Web-Mercator map without tiles)
package com.amap.api.maps;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MapHost;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    final TextureMapView view;
    private final Context context;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** In the order added; drawn by zIndex, later ones on top. The code adds markers from background threads too. */
    final List<Marker> markers = Collections.synchronizedList(new ArrayList<>());
    /** Circles, polygons and lines, each with its options, in the order added. */
    final Map<Object, Object> shapes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final UiSettings uiSettings = new UiSettings();
    /** The SDK opens on Beijing at zoom 10 until told otherwise. */
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;
    Marker infoMarker;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraReportPending;
    private boolean myLocationEnabled;
    private boolean resumed;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient locationClient;
    Location myLocation;
    private boolean mapCustomEnable;
    private String customMapStylePath;

    private final MapHost host = new MapHost() {
        @Override
        public void remove(Object overlay) {
            if (overlay == infoMarker) hideInfoWindow(infoMarker);
            markers.remove(overlay);
            shapes.remove(overlay);
            changed();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            infoMarker = null;
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window == null && !(TextUtils.isEmpty(marker.getTitle()) && TextUtils.isEmpty(marker.getOptions().getSnippet()))) {
                TextView text = new TextView(context);
                text.setText(TextUtils.isEmpty(marker.getOptions().getSnippet()) ? marker.getTitle() : marker.getTitle() + "\n" + marker.getOptions().getSnippet());
                text.setBackgroundColor(0xffffffff);
                text.setPadding(16, 8, 16, 8);
                window = text;
            }
            View shown = window;
            onMain(() -> view.setInfoWindow(shown));
            if (window != null) infoMarker = marker;
            changed();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker != infoMarker) return;
            infoMarker = null;
            onMain(() -> view.setInfoWindow(null));
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoMarker;
        }

        @Override
        public void changed() {
            onMain(view::refresh);
        }
    };

    /** The view is touched on the main thread only. */
    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else handler.post(action);
    }

    AMap(Context context) {
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        view = new TextureMapView(context, this);
    }

    // Overlays

    public Marker addMarker(MarkerOptions options) {
        if (options == null) return null;
        Marker marker = new Marker(options, host);
        markers.add(marker);
        host.changed();
        return marker;
    }

    /** With moveToCenter the camera then shows all the new markers. */
    public ArrayList<Marker> addMarkers(List<MarkerOptions> options, boolean moveToCenter) {
        ArrayList<Marker> added = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (MarkerOptions o : options) {
            Marker marker = addMarker(o);
            if (marker == null) continue;
            added.add(marker);
            bounds.include(marker.getPosition());
        }
        if (moveToCenter && !added.isEmpty()) moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 0));
        return added;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        shapes.put(circle, options);
        host.changed();
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        shapes.put(polygon, options);
        host.changed();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host);
        shapes.put(polyline, options);
        host.changed();
        return polyline;
    }

    /** Removes every marker and shape; the user's position stays. */
    public void clear() {
        // Unlike the SDK's clear(), which also takes away the my-location overlay unless
        // clear(true) is called, here the user's position is never removed.
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        shapes.clear();
        host.changed();
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    /** Applied at once, as moveCamera; the camera listener hears of it on the main looper. */
    public void animateCamera(CameraUpdate update) {
        // The SDK animates the move over time; here the camera jumps, and its listener gets at
        // most one onCameraChange and onCameraChangeFinish pair, with no positions in between.
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
        } else {
            if (update.target != null) target = update.target;
            if (!Float.isNaN(update.zoom)) zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        host.changed();
        if (cameraReportPending) return;
        cameraReportPending = true;
        handler.post(() -> {
            cameraReportPending = false;
            if (cameraChangeListener == null) return;
            CameraPosition position = getCameraPosition();
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        });
    }

    private void fit(LatLngBounds bounds, int padding) {
        double west = mercX(bounds.southwest.longitude), east = mercX(bounds.northeast.longitude);
        double north = mercY(bounds.northeast.latitude), south = mercY(bounds.southwest.latitude);
        target = fromMercator((west + east) / 2, (north + south) / 2);
        int width = view.getWidth() - 2 * padding, height = view.getHeight() - 2 * padding;
        if (width > 0 && height > 0 && (east > west || south > north)) {
            double scale = Math.min(width / ((east - west) * 256 * density), height / ((south - north) * 256 * density));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Pixels across the whole world at the current zoom. */
    double worldSize() {
        return 256 * density * Math.pow(2, zoom);
    }

    static double mercX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double mercY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The view's centre shows the camera target. */
    PointF toScreen(LatLng latLng) {
        double world = worldSize();
        return new PointF((float) ((mercX(latLng.longitude) - mercX(target.longitude)) * world + view.getWidth() / 2.0),
                (float) ((mercY(latLng.latitude) - mercY(target.latitude)) * world + view.getHeight() / 2.0));
    }

    LatLng fromScreen(double x, double y) {
        double world = worldSize();
        return fromMercator(mercX(target.longitude) + (x - view.getWidth() / 2.0) / world,
                mercY(target.latitude) + (y - view.getHeight() / 2.0) / world);
    }

    /** Ground metres one pixel spans at a latitude. */
    double metresPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137 / worldSize();
    }

    /** Where a marker's icon is drawn: its anchor point of the icon sits on the marker's position. */
    RectF iconRect(Marker marker) {
        BitmapDescriptor icon = marker.getOptions().getIcon();
        if (icon == null || marker.getPosition() == null) return null;
        float width = icon.getWidth() * marker.getScaleX(), height = icon.getHeight() * marker.getScaleY();
        PointF p = toScreen(marker.getPosition());
        float left = p.x - marker.getOptions().getAnchorU() * width, top = p.y - marker.getOptions().getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    /** The markers in drawing order: by zIndex, then as added. */
    List<Marker> drawOrder() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, (a, b) -> Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex()));
        return sorted;
    }

    // Gestures, from the view

    /** The topmost visible, clickable marker under the tap hears it first; else the map. */
    void onTap(float x, float y) {
        List<Marker> order = drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            RectF rect = marker.isVisible() && marker.isClickable() ? iconRect(marker) : null;
            if (rect == null || !rect.contains(x, y)) continue;
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
            return;
        }
        if (mapClickListener != null) mapClickListener.onMapClick(fromScreen(x, y));
    }

    void onInfoWindowTap() {
        if (infoMarker != null && infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoMarker);
    }

    /** A finger drag moves the map with it. */
    void onDrag(float dx, float dy, boolean finished) {
        if (dx != 0 || dy != 0) {
            target = fromScreen(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
            host.changed();
        }
        if (cameraChangeListener == null) return;
        if (finished) cameraChangeListener.onCameraChangeFinish(getCameraPosition());
        else cameraChangeListener.onCameraChange(getCameraPosition());
    }

    // Settings and listeners

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The style file is kept; the stand-in draws its own plain style. */
    public void setMapCustomEnable(boolean enable) {
        mapCustomEnable = enable;
    }

    public void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // The user's position

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        updateLocating();
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocating();
    }

    /** While shown and resumed, the position is read from the location device at the style's interval. */
    private void updateLocating() {
        boolean locate = myLocationEnabled && resumed;
        if (locate && locationClient == null) {
            locationClient = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(myLocationStyle.getInterval());
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(location -> {
                if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) return;
                // Unlike the SDK's default location style, which also moves the camera to each new
                // position, this stub only records the position and redraws, leaving the camera
                // where it is.
                myLocation = location;
                host.changed();
                if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
            });
            locationClient.startLocation();
        } else if (!locate && locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
