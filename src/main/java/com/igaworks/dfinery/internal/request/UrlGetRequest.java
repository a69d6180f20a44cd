/*
 * GET request to whatever URL the caller passes in, sending the base class's empty JSON body.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;

import java.util.Map;

public final class UrlGetRequest extends BaseRequest {
    public final String url;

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
        return this.url;
    }

    public UrlGetRequest(Preferences config, String url) {
        super(config);
        this.url = url;
        // Removes both default headers, so getHeaders returns an empty map unless headers are
        // added later.
        this.headers.clear();
    }
}
