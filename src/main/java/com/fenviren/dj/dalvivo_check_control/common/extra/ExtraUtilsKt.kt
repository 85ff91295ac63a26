/*
 * Factory functions for ExtrasDelegate, and the lookups it uses to read a named value from an
 * activity's Intent extras or a fragment's arguments.
 */
package com.fenviren.dj.dalvivo_check_control.common.extra

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

fun <T> extraDelegate(extra: String, defaultValue: T): ExtrasDelegate<T>
        = ExtrasDelegate(extra, defaultValue)

/**
 * Passes null as the default, so the property reads null when the extra is absent.
 */
fun <T> extraDelegate(extra: String): ExtrasDelegate<T>
        = extraDelegate(extra, null as T)

fun <T> getExtra(extra: T?, extraName: String, thisRef: AppCompatActivity): T? {
    // A non-null cached value is returned without reading the extras again.
    return extra ?: thisRef.intent?.extras?.get(extraName) as? T
}

fun <T> getExtra(extra: T?, extraName: String, thisRef: Fragment): T? {
    return extra ?: thisRef.arguments?.get(extraName) as? T
}
