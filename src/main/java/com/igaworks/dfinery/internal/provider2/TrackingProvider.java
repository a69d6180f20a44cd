/*
 * Marker interface with no members, implemented by AppSetIdProvider.
 */
package com.igaworks.dfinery.internal.provider2;

public interface TrackingProvider {
}
