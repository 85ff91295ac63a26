/*
 * Declares a separate open, empty base type that MyLatLngBusState extends.
 */
package com.fenviren.dj.dalvivo_check_control.common.bus

open class LatLngBusState
