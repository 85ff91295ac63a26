/*
 * Cancels a Deferred when the observed lifecycle reaches ON_DESTROY.
 */
package com.fenviren.dj.dalvivo_check_control.common

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Deferred

class CoroutineLifecycleListener(
    val deferred: Deferred<*>
) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        // Cancelling an already finished Deferred changes nothing; its result stays available.
        if (!deferred.isCancelled) deferred.cancel()
    }
}
