package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Logs the result of a push click event.
 */
public final class PushClickCallback implements ResponseListener {
    private final DefaultController controller;

    public PushClickCallback(DefaultController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinish(Request request, DefaultResponse response) {
        // The response is ignored; a failed request logs the same line.
        DefaultController.getLogger(controller).i("DefaultController", "send push click crm event", false);
    }
}
