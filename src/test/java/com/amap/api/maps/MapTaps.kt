package com.amap.api.maps

import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import com.amap.api.maps.model.Marker

/** The markers the stand-in map shows now, as the user sees them drawn. */
fun AMap.shownMarkers(): List<Marker> = synchronized(markers) { markers.filter { !it.isRemoved && it.isVisible } }

/** A finger tap on the map where [marker]'s icon is drawn. */
fun AMap.tap(marker: Marker) {
    val rect = iconRect(marker)!!
    tapAt(rect.centerX(), rect.centerY())
}

private fun AMap.tapAt(x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
}

/** Where [marker]'s icon is drawn on the map's view. */
fun AMap.drawnAt(marker: Marker): RectF = iconRect(marker)!!
