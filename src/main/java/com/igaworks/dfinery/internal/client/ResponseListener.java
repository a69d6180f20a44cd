/*
 * Callback receiving each finished request with the server's response or a built error response.
 */
package com.igaworks.dfinery.internal.client;

import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.response.DefaultResponse;

public interface ResponseListener {

    /**
     * The response has returned.
     */
    void onFinish(Request request, DefaultResponse response);
}
