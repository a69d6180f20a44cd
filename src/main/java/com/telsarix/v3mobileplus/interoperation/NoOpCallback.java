/*
 * Continuation with an empty context that discards whatever it is resumed with. OperationCallback
 * passes it to the device-info start when it does not need the result.
 */
package com.telsarix.v3mobileplus.interoperation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Continuation that ignores its result.
 */
public class NoOpCallback implements Continuation {
    public final OperationCallback owner;

    public NoOpCallback(OperationCallback owner) {
        this.owner = owner;
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object o) {
    }
}
