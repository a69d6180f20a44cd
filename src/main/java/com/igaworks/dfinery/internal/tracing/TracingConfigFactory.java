package com.igaworks.dfinery.internal.tracing;

import android.webkit.TracingConfig;

/**
 * Creates builders for WebView {@link TracingConfig}.
 *
 * @see TracingConfig
 */
public abstract class TracingConfigFactory {

    /** Produces a new builder to build {@link TracingConfig} */
    public static TracingConfig.Builder newBuilder() {
        // Returns a new builder on every call, so callers never share builder state.
        return new TracingConfig.Builder();
    }
}
