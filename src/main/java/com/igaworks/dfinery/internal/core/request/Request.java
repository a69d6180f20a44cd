/*
 * Describes an outgoing HTTP request: target URL, method, header map, body and a trace id.
 */
package com.igaworks.dfinery.internal.core.request;

import com.igaworks.dfinery.internal.network.RequestBody;

import java.util.Map;

public interface Request {

    String getUrl();

    com.igaworks.dfinery.internal.http.HttpMethod getMethod();

    Map<String, String> getHeaders();

    RequestBody getBody();

    String getTraceId();
}
