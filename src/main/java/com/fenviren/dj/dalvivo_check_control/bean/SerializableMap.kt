/*
 * Wraps a nullable Int-keyed HashMap in a Serializable holder; the map starts out null.
 */
package com.fenviren.dj.dalvivo_check_control.bean

import java.io.Serializable
import java.util.HashMap

class SerializableMap : Serializable {

    var map: HashMap<Int, Any?>? = null
}
