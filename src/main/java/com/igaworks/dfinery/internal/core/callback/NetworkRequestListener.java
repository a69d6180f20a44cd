/*
 * Callback that receives a finished request together with the response it produced.
 */
package com.igaworks.dfinery.internal.core.callback;

import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.core.response.Response;

public interface NetworkRequestListener {

    void onRequestFinished(Request request, Response response);

}
