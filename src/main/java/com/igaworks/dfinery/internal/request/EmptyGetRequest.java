/*
 * GET request to the SDK init URL. It sends the base class's empty JSON body and its two default
 * headers, and adds no state of its own.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;

import java.util.Map;

public final class EmptyGetRequest extends BaseRequest {
    @Override
    public final RequestBody getBody() {
        return this.body;
    }

    @Override
    public final Map getHeaders() {
        return this.headers;
    }

    @Override
    public final HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public final String getUrl() {
        return ServerUrls.getSdkInitUrl();
    }

    public EmptyGetRequest(Preferences config) {
        super(config);
    }
}
