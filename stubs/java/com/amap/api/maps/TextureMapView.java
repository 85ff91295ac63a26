// Part of the AMap map stand-in: the map's view. Draws a flat ground with a faint grid, the circles, polygons and lines, the user's position and the marker icons; shows the info window above its marker; passes taps and drags to the AMap
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's public TextureMapView, which an app builds from a Context and drives through
 * getMap() and the onCreate, onResume, onPause and onDestroy calls, this view is package-private,
 * is made only by its AMap and has none of those methods.
 */
final class TextureMapView extends FrameLayout {
    private final AMap map;
    private final float density;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Holds the info window's view and takes every touch on it as a tap on the window. */
    private final FrameLayout window;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    TextureMapView(Context context, AMap map) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        window = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        window.setOnClickListener(v -> map.onInfoWindowTap());
    }

    void setInfoWindow(View content) {
        window.removeAllViews();
        if (content == null) {
            removeView(window);
            return;
        }
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        window.addView(content);
        if (window.getParent() == null) addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void refresh() {
        window.setVisibility(map.infoMarker != null && map.infoMarker.isVisible() ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    /** The info window's bottom centre sits on the top centre of its marker's icon. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF icon = map.infoMarker == null ? null : map.iconRect(map.infoMarker);
        if (icon == null || window.getParent() == null) return;
        int w = window.getMeasuredWidth(), h = window.getMeasuredHeight();
        int x = Math.round(icon.centerX() - w / 2f), y = Math.round(icon.top) - h;
        window.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        canvas.drawColor(0xfff2efe9);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0x14000000);
        float step = 128 * density;
        PointF origin = map.toScreen(new LatLng(85.05113, -180));
        for (float x = (float) (((origin.x % step) + step) % step); x < width; x += step) canvas.drawLine(x, 0, x, height, paint);
        for (float y = (float) (((origin.y % step) + step) % step); y < height; y += step) canvas.drawLine(0, y, width, y, paint);

        for (Object shape : new ArrayList<>(map.shapes.values())) {
            if (shape instanceof CircleOptions) {
                CircleOptions c = (CircleOptions) shape;
                PointF p = map.toScreen(c.getCenter());
                float r = (float) (c.getRadius() / map.metresPerPixel(c.getCenter().latitude));
                fillAndStroke(canvas, null, p, r, c.getFillColor(), c.getStrokeColor(), c.getStrokeWidth());
            } else if (shape instanceof PolygonOptions) {
                PolygonOptions o = (PolygonOptions) shape;
                Path path = path(o.getPoints());
                path.close();
                fillAndStroke(canvas, path, null, 0, o.getFillColor(), o.getStrokeColor(), o.getStrokeWidth());
            } else {
                PolylineOptions o = (PolylineOptions) shape;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(o.getWidth());
                paint.setColor(o.getColor());
                canvas.drawPath(path(o.getPoints()), paint);
            }
        }

        if (map.isMyLocationEnabled() && map.myLocation != null) {
            PointF p = map.toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            float r = (float) (map.myLocation.getAccuracy() / map.metresPerPixel(map.myLocation.getLatitude()));
            fillAndStroke(canvas, null, p, r, map.myLocationStyle.getRadiusFillColor(), map.myLocationStyle.getStrokeColor(), 1);
            BitmapDescriptor icon = map.myLocationStyle.getMyLocationIcon();
            if (icon != null && !icon.getBitmap().isRecycled()) {
                canvas.drawBitmap(icon.getBitmap(), p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xff3a8cff);
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.drawOrder()) {
            RectF rect = marker.isVisible() ? map.iconRect(marker) : null;
            if (rect == null) continue;
            Bitmap bitmap = marker.getOptions().getIcon().getBitmap();
            if (bitmap.isRecycled()) continue;
            paint.setAlpha(Math.round(255 * marker.getAlpha()));
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
        paint.setAlpha(255);
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        return path;
    }

    /** A path, or else a circle at centre with radius r. */
    private void fillAndStroke(Canvas canvas, Path path, PointF centre, float r, int fill, int stroke, float strokeWidth) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        if (path != null) canvas.drawPath(path, paint);
        else canvas.drawCircle(centre.x, centre.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(stroke);
        if (path != null) canvas.drawPath(path, paint);
        else canvas.drawCircle(centre.x, centre.y, r, paint);
    }

    /** A touch that stays within the touch slop is a tap; one that goes further drags the map. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) dragging = true;
                if (dragging) {
                    map.onDrag(x - lastX, y - lastY, false);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.onDrag(x - lastX, y - lastY, true);
                } else {
                    map.onTap(x, y);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.onDrag(0, 0, true);
                dragging = false;
                return true;
            // Further fingers (ACTION_POINTER_DOWN) land here and are dropped, so this map has no
            // pinch zoom, unlike the SDK's map, whose zoom gestures are on by default.
            default:
                return true;
        }
    }
}
