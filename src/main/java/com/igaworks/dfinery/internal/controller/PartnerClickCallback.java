package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Logs a requested partner click tracking URL.
 */
public final class PartnerClickCallback implements ResponseListener {
    private final DefaultController controller;
    private final String url;

    public PartnerClickCallback(DefaultController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void onFinish(Request request, DefaultResponse response) {
        // The response is not inspected, so this same line is logged whether or not the request
        // succeeded.
        DefaultController.getLogger(controller).i("DefaultController", "send partner click tracking url. " + url, false);
    }
}
