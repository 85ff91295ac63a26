/*
 * Has the same key and value shape as MyLatLngBusState, but extends BusState instead.
 */
package com.fenviren.dj.dalvivo_check_control.common.bus

data class StringBusState(val key: String, val value: Any = ""): BusState()
