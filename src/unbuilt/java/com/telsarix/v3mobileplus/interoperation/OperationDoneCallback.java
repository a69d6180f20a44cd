package com.telsarix.v3mobileplus.interoperation;

import com.igaworks.dfinery.internal.ne.CoroutineDispatchers2;
import com.igaworks.dfinery.internal.qd.Continuation;

import kotlin.coroutines.CoroutineContext;

/**
 * Runs after the app scan finishes and starts an engine update for the same client.
 */
public class OperationDoneCallback implements Continuation {
    public final OperationCallback owner;

    public OperationDoneCallback(OperationCallback inter) {
        this.owner = inter;
    }

    @Override
    public CoroutineContext getContext() {
        return CoroutineDispatchers2.getDispatcher();
    }

    @Override
    public void resumeWith(Object o) {
        // Uses the original key rather than the scan target, since updateEngine looks up the
        // binding by key.
        InterOperationManager.updateEngineFor(owner.manager, owner.context, owner.key, owner.type);
    }
}
