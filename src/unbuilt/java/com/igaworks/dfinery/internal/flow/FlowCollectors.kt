/*
 * Adapts flow collectors so that values are delivered in a given coroutine context without
 * dispatching. Collectors other than SafeFlow are wrapped in UndispatchedContextCollector.
 * collectInContext runs a suspend block in place, with the context's thread-context elements
 * swapped in for the duration of the call.
 */
package com.igaworks.dfinery.internal.flow

import com.igaworks.dfinery.internal.threadcontext.restoreThreadContext
import com.igaworks.dfinery.internal.threadcontext.threadContextElements
import com.igaworks.dfinery.internal.threadcontext.updateThreadContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.UndispatchedContextCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

internal object FlowCollectors {
    @JvmStatic
    fun ensureUndispatchedCollector(collector: FlowCollector<*>, context: CoroutineContext): FlowCollector<*> {
        // A SafeFlow is returned unchanged; every other collector gets a new wrapper bound to the
        // context.
        return if (collector !is SafeFlow) {
            UndispatchedContextCollector(collector, context)
        } else {
            collector
        }
    }

    @JvmStatic
    fun FlowCollector<*>.toUndispatchedCollector(context: CoroutineContext): FlowCollector<Any?> {
        // The cast to FlowCollector<Any?> is unchecked, so the caller must emit only values the
        // wrapped collector accepts.
        return ensureUndispatchedCollector(this, context) as FlowCollector<Any?>
    }

    // Runs the block undispatched with the context's thread-context elements installed, restoring them afterwards
    @JvmStatic
    suspend fun <T> collectInContext(context: CoroutineContext, value: T, oldContext: Any = context.threadContextElements(), block: suspend (value: T) -> Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            val newOldContext = context.updateThreadContext(oldContext)
            // The finally restores the saved thread state whether the block returns, throws, or
            // suspends and hands back COROUTINE_SUSPENDED.
            try {
                block.startCoroutineUninterceptedOrReturn(value, ContextContinuation(continuation, context))
            } finally {
                context.restoreThreadContext(newOldContext)
            }
        }
}
