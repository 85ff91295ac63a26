/*
 * A suspend block that takes a coroutine scope and completes at once with Unit. invoke passes its
 * arguments to create, which wraps the caller's continuation in a new instance holding the scope.
 * It then calls invokeSuspend with a success result, and label 0 is the only valid state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.fenviren.dj.dalvivo_check_control.ui.main.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

internal class PositionReportRunner(completion: Continuation<Any?>?) :
    SuspendLambda(2,completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
  internal var label = 0
  private var capturedScope: CoroutineScope? = null

   override fun invokeSuspend(`$result`: Result<Any?>): Any? {
    COROUTINE_SUSPENDED
    when (this.label) {
      0 -> {
       `$result`.getOrThrow()
    val scope = this.capturedScope
        return Unit
      }

      else -> throw  IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
  }

   override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    val instance = PositionReportRunner(completion as Continuation<Any?>)
    // A null value is stored as null, while a non-null value that is not a CoroutineScope throws
    // ClassCastException.
    instance.capturedScope = value as CoroutineScope?
    return instance as Continuation<Unit>
  }

  override operator fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? = (create(p1, p2) as PositionReportRunner).invokeSuspend(
      Result.success(Unit))
}
