/*
 * Wraps an existing call so that its body comes from block, while its request and response
 * metadata come from the original call.
 */
package com.igaworks.dfinery.internal.httpcall;

import com.igaworks.dfinery.internal.function.BodyProvider;

import io.ktor.client.call.HttpClientCall;

public abstract class HttpClientCallKt {
    public static final HttpClientCall wrap(HttpClientCall call, BodyProvider block) {
        return new WrappedHttpClientCall(call.getClient(), block, call, null, 8, null);
    }
}
