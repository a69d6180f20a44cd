package com.igaworks.dfinery.internal.trace;

/**
 * Provides a StackTraceElement for the current call site, tagged with {@link CoroutineOwner}.
 */
public final class CallerLocator {

    /**
     * The Exception is created here, so the element's file and line point at this method.
     */
    public final StackTraceElement captureCallerElement() {
        return StackTraces.findStackElement(new Exception(),
            CoroutineOwner.class.getSimpleName());
    }
}
