/*
 * A request that answers every property from an original request except getCall, which reports the
 * call passed in, so the request points back to its wrapping call.
 */
package com.igaworks.dfinery.internal.httpcall;

import com.igaworks.dfinery.internal.http.Headers;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.request.HttpRequest;
import com.igaworks.dfinery.internal.util.Attributes;

import io.ktor.client.call.HttpClientCall;
import io.ktor.http.Url;

import kotlin.coroutines.CoroutineContext;

public final class DelegatingHttpRequest implements HttpRequest {

    /**
     * origin : 위임 대상인 원본 요청
     */
    public final HttpRequest origin;
    /**
     * The call this request reports as its owner, which may differ from origin's own call.
     */
    public final HttpClientCall call;

    public DelegatingHttpRequest(HttpClientCall call, HttpRequest origin) {
        this.origin = origin;
        this.call = call;
    }

    @Override
    public HttpClientCall getCall() {
        return call;
    }

    @Override
    public Url getUrl() {
        // Delegated on each access, so later changes seen through origin show here too.
        return origin.getUrl();
    }

    @Override
    public HttpMethod getMethod() {
        return origin.getMethod();
    }

    @Override
    public Headers getHeaders() {
        return origin.getHeaders();
    }

    @Override
    public Attributes getAttributes() {
        return origin.getAttributes();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return origin.getCoroutineContext();
    }
}
