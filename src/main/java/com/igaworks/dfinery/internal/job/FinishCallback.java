package com.igaworks.dfinery.internal.job;

/**
 * Called once a chained step of the SDK has finished.
 */
public interface FinishCallback {
    /**
     * Carries no result; steps chain by calling the next callback's onFinished.
     */
    void onFinished();
}
