package com.igaworks.dfinery.internal.trace;

/**
 * Marker class whose simple name tags the stack trace elements built by {@link CallerLocator}.
 */
public abstract class CoroutineOwner {
}
