/*
 * Runs network-backed coroutine work for screens on the main dispatcher and routes each outcome to
 * blocks the caller supplies. launchOnUITryCatch starts a coroutine through launchOnUI, which
 * records the Job in mLaunchManager. Inside that coroutine, tryCatch checks connectivity, awaits
 * the Deferred from deferredBlock and passes the value to tryBlock. Failures go to the catch
 * block, and finallyBlock runs at the end. On ON_DESTROY of an observed lifecycle, or when the
 * ViewModel is cleared, every tracked Job is cancelled and the list is emptied. The initResult
 * overloads pick a success or error callback by comparing a response code with
 * ErrorStatus.SUCCESS.
 */
package com.fenviren.dj.dalvivo_check_control.ui.base.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.support.v4.util.ArrayMap
import com.fenviren.dj.dalvivo_check_control.api.exception.ErrorStatus
import com.fenviren.dj.dalvivo_check_control.bean.base.BaseBean
import com.fenviren.dj.dalvivo_check_control.common.extra.applicationContext
import com.fenviren.dj.dalvivo_check_control.common.extra.isNetWorkConnected
import com.fenviren.dj.dalvivo_check_control.common.extra.loge
import java.net.ConnectException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel(), LifecycleObserver, CoroutineScope {
    //维护coroutine的list
    private val mLaunchManager = arrayListOf<Job>()
    //统一错误信息
    var mErrorLiveData = MutableLiveData<Pair<Int, String>>()

    /**
     * The context holds only the main dispatcher and no Job, so launched coroutines share no
     * parent and are cancelled only through the Jobs kept in mLaunchManager.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * UI作用域
     * @param tryBlock 正常执行代码块
     * @param deferredBlock 需要异步执行的代码块
     * @param cacheBlock error cache code block if error
     * @param finallyBlock 执行总结code block
     * @param handleCancellationExceptionManually: 是否手动处理coroutine的CancellationException异常
     */
    internal fun <T : Any> launchOnUITryCatch(
        deferredBlock: () -> Deferred<T>,
        tryBlock: suspend CoroutineScope.(T) -> Unit,
        cacheBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean
    ) {
        launchOnUI {
            //尝试异常捕捉
            tryCatch(deferredBlock, tryBlock, cacheBlock, finallyBlock, handleCancellationExceptionManually)
        }
    }

    /**
     * UI作用域, 管理coroutine
     */
    private fun launchOnUI(block: suspend CoroutineScope.() -> Unit) {
        // The Job is added after launch returns, and a completion handler removes it whether it
        // completes, fails or is cancelled.
        val job = launch {
            block()
        }
        mLaunchManager.add(job)
        //移除已经执行完(complete\cancel\exception)的job
        job.invokeOnCompletion {
            mLaunchManager.remove(job)
        }
    }

    /**
     * 在IO线程中取得异步任务, 再await其结果
     */
    private suspend fun <T : Any> prepareAsync(deferred: Deferred<T>): T {
        // withContext only hands back the Deferred from the IO dispatcher, because deferredBlock
        // was already called by the caller. await then suspends in the caller's context until the
        // value or its exception arrives.
        return withContext(Dispatchers.IO) {
            deferred
        }.await()
    }

    /**
     * 通用方法
     * @param tryBlock: 正常执行代码块
     * @param catchBlock: 统一处理异常代码块
     * @param deferredBlock 需要异步执行的代码块
     * 注意: deferredBlock 异步代码块在tryBlock 正常处理代码块之前执行
     * @param finallyBlock: 总结执行代码块
     * @param handleCancellationExceptionManually: 是否手动处理coroutine的CancellationException异常, 默认自动处理不需要手动处理
     */
    private suspend fun <T : Any> tryCatch(
        deferredBlock: () -> Deferred<T>,
        tryBlock: suspend CoroutineScope.(T) -> Unit,
        catchBlock: suspend CoroutineScope.(Throwable) -> Unit,
        finallyBlock: suspend CoroutineScope.() -> Unit,
        handleCancellationExceptionManually: Boolean = false
    ) {
        coroutineScope {
            //判断是否链接
            if (applicationContext.isNetWorkConnected()) {
                try {
                    // The Deferred is created and awaited first, and its value becomes tryBlock's
                    // argument. An exception from either the Deferred or tryBlock lands in the
                    // catch below.
                    tryBlock(prepareAsync(deferredBlock()))
                } catch (e: Throwable) {
                    // A cancellation is rethrown so the coroutine ends as cancelled, unless
                    // handleCancellationExceptionManually is true, in which case catchBlock gets
                    // it like any other error. finallyBlock runs in both cases.
                    if (e !is CancellationException || handleCancellationExceptionManually) {
                        catchBlock(e)
                    } else {
                        throw e
                    }
                } finally {
                    finallyBlock()
                }
            } else {
                catchBlock(ConnectException())
                finallyBlock()
            }
        }
    }

    /**
     * 调用lifecycle完成scope的绑定
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        loge("BaseViewModel-onDestroy")
        // onDestroy and onCleared both cancel the tracked Jobs. A second call finds the list
        // already empty.
        clearLaunchTask()
    }

    /**
     * 取消已开启的coroutine
     */
    private fun clearLaunchTask() = mLaunchManager.forEach { it.cancel() }.also { mLaunchManager.clear() }

    override fun onCleared() {
        super.onCleared()
        loge("BaseViewModel-onCleared")
        clearLaunchTask()
    }

    /**
     * 初始化网络入参Map，子类可选性重写
     */
    open fun initParamsMap(vararg arg: String): ArrayMap<String, Any> {
        // Returns an empty map. Subclasses override it to build request parameters from arg.
        return ArrayMap()
    }

    /**
     * 初始化基类成功和错误时空回调
     */
    fun initResult(code: Int, errorBlock: () -> Unit = {}, successBlock: () -> Unit) {
        // For example, a code equal to ErrorStatus.SUCCESS runs only successBlock, while any other
        // code runs errorBlock, which does nothing by default.
        if (code == ErrorStatus.SUCCESS) {
            successBlock()
        } else {
            errorBlock()
        }
    }

    /**
     * 初始化基类成功和错误回调
     */
    fun <T : Any> BaseBean<T>.initResult(errorBlock: (String, Int) -> Unit, successBlock: (T?) -> Unit) {
        // In the receiver form, successBlock gets result, which may be null, and errorBlock gets
        // the message together with the failing code.
        if (code == ErrorStatus.SUCCESS) {
            successBlock(result)
        } else {
            errorBlock(message, code)
        }
    }

    /**
     * 初始化基类成功和错误回调
     */
    fun <T : Any> initResult(data: BaseBean<T>, errorBlock: () -> Unit = {}, successBlock: (T?) -> Unit) {
        if (data.code == ErrorStatus.SUCCESS) {
            successBlock(data.result)
        } else {
            errorBlock()
        }
    }
}
