/*
 * A suspend block that takes a coroutine scope and a throwable and finishes at once with Unit.
 * invoke calls create, which builds a new instance around the caller's continuation and stores
 * both arguments. It then runs invokeSuspend with a success result. Only label 0 is handled, and
 * any other state throws IllegalStateException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3

internal class PositionReportErrorHandler(completion: Continuation<Any?>?) : SuspendLambda(3,completion),
    Function3<CoroutineScope, Throwable, Continuation<Unit>, Any?> {
  internal var label = 0
  /**
   * Only create sets these fields, and invokeSuspend reads both, so an instance not built by
   * create throws when they are read.
   */
  private lateinit var capturedScope: CoroutineScope
  private lateinit var capturedError: Throwable

  override fun invokeSuspend(`$result`: Result<Any?>): Any? {
    COROUTINE_SUSPENDED
    when (this.label) {
      0 -> {
       // A failure passed in as the resume result is rethrown here.
       `$result`.getOrThrow()
    val scope = this.capturedScope
    val e = this.capturedError
        return Unit
      }
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
  }

  fun create(scope: CoroutineScope, error: Throwable, continuation: Continuation<Unit>): Continuation<Unit> {
    val instance = PositionReportErrorHandler(continuation as Continuation<Any?>)
    instance.capturedScope = scope
    instance.capturedError = error
    return instance as Continuation<Unit>
  }

  override operator fun invoke(p1: CoroutineScope, p2: Throwable, p3: Continuation<Unit>): Any? =  (create(p1, p2, p3) as PositionReportErrorHandler).invokeSuspend(
      Result.success(Unit))
}
