package com.fenviren.dj.dalvivo_check_control.common.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * 启动Activity, each pair put in the intent's extras
 */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    // Extras of a type not handled below throw IllegalArgumentException before anything is
    // started.
    startActivity(Intent(this, T::class.java).putExtraPairs(params))
}

inline fun <reified T : Activity> Context.startAction(vararg params: Pair<String, Any?>) {
    startActivity<T>(*params)
}

/**
 * 启动Activity, its result coming back to onActivityResult with the request code
 */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(Intent(this, T::class.java).putExtraPairs(params), requestCode)
}

/**
 * Puts each pair in the extras by its value's type; null goes in as a null Serializable.
 */
@PublishedApi
internal fun Intent.putExtraPairs(params: Array<out Pair<String, Any?>>): Intent {
    // Bundle is tested before Parcelable, since a Bundle is Parcelable too; the branch order picks
    // the putExtra overload.
    for ((key, value) in params) {
        when (value) {
            // The cast picks one putExtra overload for null; reading the key back gives null.
            null -> putExtra(key, null as Serializable?)
            is String -> putExtra(key, value)
            is Int -> putExtra(key, value)
            is Long -> putExtra(key, value)
            is Double -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Bundle -> putExtra(key, value)
            is Parcelable -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
    // Returns the same intent so the call can sit inside startActivity.
    return this
}
