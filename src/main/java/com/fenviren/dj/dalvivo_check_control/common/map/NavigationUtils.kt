/*
 * Declares an empty singleton object that holds no state and no functions.
 */
package com.fenviren.dj.dalvivo_check_control.common.map

object NavigationUtils {

}
