package com.igaworks.dfinery.internal.inappmessage;

/**
 * Marker interface with no methods.
 */
public interface InAppMessageHandler {
}
