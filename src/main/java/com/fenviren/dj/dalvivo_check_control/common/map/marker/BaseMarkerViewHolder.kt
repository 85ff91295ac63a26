/*
 * Inflates layoutRes into a new View, with no parent, on every read of markerView; subclasses only
 * choose the layout.
 */
package com.fenviren.dj.dalvivo_check_control.common.map.marker

import android.content.Context
import android.view.LayoutInflater
import android.view.View

abstract class BaseMarkerViewHolder(val context: Context, private val layoutRes: Int) {

    val markerView: View
        get() = inflateMarkerView()

    private fun inflateMarkerView(): View {
        return LayoutInflater.from(context).inflate(layoutRes, null)
    }
}
