/*
 * A call whose request delegates to the original call's request and whose response serves block's
 * body, with headers chosen by the constructor used.
 */
package com.igaworks.dfinery.internal.httpcall;

import com.igaworks.dfinery.internal.function.BodyProvider;
import com.igaworks.dfinery.internal.http.Headers;
import com.igaworks.dfinery.internal.jvm.DefaultConstructorMarker;

import io.ktor.client.HttpClient;
import io.ktor.client.call.HttpClientCall;

public final class WrappedHttpClientCall extends HttpClientCall {
    public WrappedHttpClientCall(HttpClient client, BodyProvider block, HttpClientCall originCall, Headers responseHeaders) {
        super(client);
        // Passing this makes the new request report the wrapper, not originCall, as its call.
        setRequest(new DelegatingHttpRequest(this, originCall.getRequest()));
        setResponse(new BlockHttpResponse(this, block, originCall.getResponse(), responseHeaders));
    }

    // mask 에 8 이 있으면 원본 응답의 헤더를 사용
    public WrappedHttpClientCall(HttpClient httpClient, BodyProvider blockProvider, HttpClientCall httpClientCall, Headers headers, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Any mask with bit 8 set, such as 8 or 12, ignores the headers argument; wrap passes 8
        // with null.
        this(httpClient, blockProvider, httpClientCall, (mask & 8) != 0 ? httpClientCall.getResponse().getHeaders() : headers);
    }
}
