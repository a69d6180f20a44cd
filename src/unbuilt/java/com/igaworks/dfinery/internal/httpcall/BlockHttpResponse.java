/*
 * An HttpResponse that takes status, version and request and response times from an original
 * response, but serves its own headers and a body produced by the block provider. Its coroutine
 * context is copied from the original when it is constructed.
 */
package com.igaworks.dfinery.internal.httpcall;

import com.igaworks.dfinery.internal.date.GMTDate;
import com.igaworks.dfinery.internal.function.BodyProvider;
import com.igaworks.dfinery.internal.http.Headers;
import com.igaworks.dfinery.internal.http.HttpProtocolVersion;
import com.igaworks.dfinery.internal.http.HttpStatusCode;
import com.igaworks.dfinery.internal.response.HttpResponse;

import io.ktor.client.call.HttpClientCall;
import io.ktor.utils.io.ByteReadChannel;

import kotlin.coroutines.CoroutineContext;

public final class BlockHttpResponse extends HttpResponse {

    public final HttpClientCall call;

    /**
     * block: 응답 본문 채널을 만들어 주는 함수
     */
    public final BodyProvider block;

    /**
     * origin: 감싸는 원본 응답
     */
    public final HttpResponse origin;

    /**
     * headers: 원본 응답 대신 쓰일 헤더
     */
    public final Headers headers;
    public final CoroutineContext coroutineContext;

    public BlockHttpResponse(HttpClientCall call, BodyProvider block, HttpResponse origin, Headers headers) {
        this.call = call;
        this.block = block;
        this.origin = origin;
        this.headers = headers;
        // Read once here, so the original response must already have its coroutine context when
        // this wrapper is built.
        this.coroutineContext = origin.getCoroutineContext();
    }

    @Override
    public HttpClientCall getCall() {
        return call;
    }

    @Override
    public ByteReadChannel getBody() {
        // The provider is invoked on every getBody call; no channel is kept here, so two calls may
        // return two channels.
        return (ByteReadChannel) block.invoke();
    }

    @Override
    public GMTDate getRequestTime() {
        return origin.getRequestTime();
    }

    @Override
    public GMTDate getResponseTime() {
        return origin.getResponseTime();
    }

    @Override
    public HttpStatusCode getStatus() {
        return origin.getStatus();
    }

    @Override
    public HttpProtocolVersion getVersion() {
        return origin.getVersion();
    }

    @Override
    public Headers getHeaders() {
        // Returns the field passed at construction, not origin's headers; WrappedHttpClientCall
        // fills it with origin's headers when mask bit 8 is set.
        return headers;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return coroutineContext;
    }

}
