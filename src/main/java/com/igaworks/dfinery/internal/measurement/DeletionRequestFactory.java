/*
 * Creates a new, empty DeletionRequest builder on each call, ready for the start and end setters.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestFactory {
    public static DeletionRequest.Builder create() {
        return new DeletionRequest.Builder();
    }
}
