/*
 * Runs work lazily on the IO dispatcher and hands results to code on the main thread. Each
 * Deferred only starts once awaited, which the main-thread coroutine launched by coroutine() or
 * then does; load ties the Deferred to a lifecycle so it is cancelled on destroy.
 */
package com.fenviren.dj.dalvivo_check_control.common

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 协程助手
 * 作用域运行在主线程
 *
 */
class CoroutineHelper : CoroutineScope, LifecycleObserver {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * 执行一个线程并回到主线程
     * @param [block] 工作线程执行的代码块
     * @param [uiBlock] 主线程接收到结果代码块
     */
    fun <T> coroutine(block: suspend CoroutineScope.() -> T,
                      uiBlock: suspend (T) -> Unit): Deferred<T> = async(context = Dispatchers.IO, start = CoroutineStart.LAZY, block = block).also {
        launch {
            // Awaiting here starts the lazy IO block; if that block throws, await rethrows here
            // and uiBlock is skipped.
            uiBlock.invoke(it.await())
        }
    }

    /**
     * 什么都不做，只等一个异步线程
     * @param [loader] 工作线程执行的代码块
     * @receiver [LifecycleOwner]
     */
    fun <T> LifecycleOwner.load(loader: () -> T): Deferred<T> = async(context = Dispatchers.IO, start = CoroutineStart.LAZY, block = { loader.invoke() }).also {
        // Inside this class the name resolves to the nested listener below, which cancels this
        // Deferred on ON_DESTROY.
        lifecycle.addObserver(CoroutineLifecycleListener(it))
    }

    /**
     * 在关联的线程执行后再执行其他的
     * @receiver [Deferred] 关联的线程
     * @param [block] 主线程执行的代码块
     */
    fun <T> Deferred<T>.then(block: (T) -> Unit): Job =
            launch {
                // After a lifecycle cancel, await throws here, so block never runs.
                block.invoke(await())
            }

    class CoroutineLifecycleListener(
            val deferred: Deferred<*>
    ) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun cancelCoroutine() {
            if (!deferred.isCancelled) deferred.cancel()
        }
    }
}
