/*
 * Continuation resumed when the antivirus app scan started by OperationCallback completes. It
 * ignores the result and asks the manager to update the engine for the same key and type.
 */
package com.telsarix.v3mobileplus.interoperation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Dispatchers;

public class OperationDoneCallback implements Continuation {
    public final OperationCallback owner;

    public OperationDoneCallback(OperationCallback inter) {
        this.owner = inter;
    }

    @Override
    public CoroutineContext getContext() {
        return Dispatchers.getIO();
    }

    @Override
    public void resumeWith(Object o) {
        InterOperationManager.updateEngineFor(owner.manager, owner.context, owner.key, owner.type);
    }
}
