/*
 * Wraps a Continuation and forwards completion results to it. U0 resumes it directly with the
 * result passed through CompletionResults.recoverResult. y sends the same recovered result to
 * ResumeDispatch.resumeCancellable, with the continuation first handed to
 * IntrinsicsKt__IntrinsicsJvmKt.d. The constructor passes the context and two true flags to
 * kotlinx.coroutines.a_2.
 */
package com.igaworks.dfinery.internal.coroutines;

import com.igaworks.dfinery.internal.concurrent.CompletionResults;
import com.igaworks.dfinery.internal.continuation.Continuation;
import com.igaworks.dfinery.internal.stack.StackFrame;

import kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt;

public class DispatchedResumer extends kotlinx.coroutines.a_2 implements StackFrame {

    public final Continuation continuation;

    public DispatchedResumer(kotlin.coroutines.d context, Continuation continuation) {
        super(context, true, true);
        this.continuation = continuation;
    }

    @Override
    public void U0(Object result) {
        Continuation continuation = this.continuation;
        continuation.resumeWith(CompletionResults.recoverResult(result, continuation));
    }

    public void onCancellationRequested() {
    }

    @Override
    public final StackFrame getCallerFrame() {
        Continuation continuation = this.continuation;
        // Exposes the wrapped continuation as the caller frame only when it implements StackFrame;
        // any other continuation yields null, as does a null one.
        if ((continuation instanceof StackFrame) || continuation == null) {
            return (StackFrame) continuation;
        }
        return null;
    }

    @Override
    public final boolean r0() {
        return true;
    }

    @Override
    public void y(Object result) {
        ResumeDispatch.resumeCancellable(IntrinsicsKt__IntrinsicsJvmKt.d(this.continuation), CompletionResults.recoverResult(result, this.continuation));
    }
}
