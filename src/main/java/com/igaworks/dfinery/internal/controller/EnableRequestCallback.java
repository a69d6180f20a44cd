package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Receives the remote config fetched when the SDK is enabled again, and goes through the same
 * steps as init (config, identity check, device connect).
 */
public final class EnableRequestCallback implements ResponseListener {
    private final DefaultController controller;

    public EnableRequestCallback(DefaultController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinish(Request request, DefaultResponse response) {
        DefaultController.getLogger(controller).i("DefaultController", "sdk is enabled", false);
        // Reuses init's response handling, so re-enabling applies the fetched config through the
        // same steps as init.
        DefaultController.handleResponse(controller, request, response, null);
    }
}
