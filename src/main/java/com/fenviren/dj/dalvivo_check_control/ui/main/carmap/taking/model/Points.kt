/*
 * Holds one geographic point as latitude and longitude, serializable for passing around.
 */
package com.fenviren.dj.dalvivo_check_control.ui.main.carmap.taking.model

import java.io.Serializable

data class Points (var lat: Double, var lon: Double) : Serializable
