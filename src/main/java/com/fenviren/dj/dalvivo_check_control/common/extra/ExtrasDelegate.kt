/*
 * Property delegate that reads a named extra from the owning activity's Intent or the fragment's
 * arguments, caches it, and falls back to a default value.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import kotlin.reflect.KProperty

class ExtrasDelegate<T>(private val extraName: String, private val defaultValue: T) {
    /**
     * Once this cache is non-null it is returned on every read; while it stays null, each read
     * repeats the lookup.
     */
    private var extra: T? = null

    operator fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        extra = getExtra(extra, extraName, thisRef)
        return extra ?: defaultValue
    }

    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        extra = getExtra(extra, extraName, thisRef)
        return extra ?: defaultValue
    }
}
