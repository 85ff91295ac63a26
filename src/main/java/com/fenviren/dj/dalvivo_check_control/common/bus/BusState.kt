/*
 * Declares an open, empty base type that StringBusState extends.
 */
package com.fenviren.dj.dalvivo_check_control.common.bus

open class BusState
