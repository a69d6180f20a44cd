/*
 * Links the response layer to DefaultController. It keeps the controller and the FinishCallback
 * given at construction; onFinish logs receipt and passes request, response and that callback to
 * DefaultController's static handleResponse.
 */
package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Receives the remote config fetched at init and hands it to the controller, which goes on with
 * the init chain and finally calls the init callback.
 */
public final class InitConfigCallback implements ResponseListener {
    private final DefaultController controller;
    private final FinishCallback callback;

    public InitConfigCallback(DefaultController controller, FinishCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onFinish(Request request, DefaultResponse response) {
        DefaultController.getLogger(controller).i("DefaultController", "receive remote configs", false);
        // The callback is passed on here, not called.
        DefaultController.handleResponse(controller, request, response, callback);
    }
}
