/*
 * Top-level variants of load and then built on GlobalScope, so only the lifecycle listener, not
 * any owning scope, cancels the lazy IO work.
 */
@file:JvmName("CoroutineHelperKt")

package com.fenviren.dj.dalvivo_check_control.common

import android.arch.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun <T> LifecycleOwner.load(loader: () -> T): Deferred<T> =
    GlobalScope.async(context = Dispatchers.IO, start = CoroutineStart.LAZY, block = { loader.invoke() }).also {
        lifecycle.addObserver(CoroutineLifecycleListener(it))
    }

fun <T> Deferred<T>.then(block: (T) -> Unit): Job = GlobalScope.launch(context = Dispatchers.Main) {
    // Await starts the lazy work; a cancelled Deferred makes it throw, skipping block.
    block.invoke(await())
}
