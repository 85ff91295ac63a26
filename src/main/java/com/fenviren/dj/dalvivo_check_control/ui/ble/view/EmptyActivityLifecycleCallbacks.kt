/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body. Subclasses
 * then override only the events they need, as the holder manager does with onActivityDestroyed to
 * drop holders that never reached onCreate.
 */
package com.fenviren.dj.dalvivo_check_control.ui.ble.view

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 *
 * @name EmptyActivityLifecycleCallbacks
 */
open class EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
