/*
 * Carries a key and a value of any type, with an empty-string default, as a LatLngBusState.
 */
package com.fenviren.dj.dalvivo_check_control.common.bus

data class MyLatLngBusState(val key: String, val value: Any = ""): LatLngBusState()
