package com.telsarix.v3mobileplus.interoperation;

import com.igaworks.dfinery.internal.ne.CoroutineDispatchers2;
import com.igaworks.dfinery.internal.qd.Continuation;

import kotlin.coroutines.CoroutineContext;

/**
 * Continuation that ignores its result.
 */
public class NoOpCallback implements Continuation {
    /**
     * Kept only as a reference to the callback that created it.
     */
    public final OperationCallback owner;

    public NoOpCallback(OperationCallback owner) {
        this.owner = owner;
    }

    @Override
    public CoroutineContext getContext() {
        // Runs with an empty context; the result is ignored.
        return CoroutineDispatchers2.getEmptyContext();
    }

    @Override
    public void resumeWith(Object o) {
    }
}
