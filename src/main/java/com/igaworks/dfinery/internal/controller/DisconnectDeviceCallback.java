package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.request.DisconnectDeviceRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Sends disconnect-device with the device context, then calls the next step if any.
 */
public final class DisconnectDeviceCallback implements FinishCallback {
    private final DefaultController controller;
    private final FinishCallback next;

    public DisconnectDeviceCallback(DefaultController controller, FinishCallback next) {
        this.controller = controller;
        this.next = next;
    }

    @Override
    public void onFinished() {
        // A new client for each send, on the controller's dispatcher.
        HttpV1Client client = DefaultController.getApiClient(controller).createRequest(DefaultController.getDispatcher(controller));
        ContextBuilder contextBuilder = new ContextBuilder(DefaultController.getPreferences(controller), DefaultController.getIdentifierProvider(controller));
        // Unlike connect-device, only the device context is sent, with no identity JSON.
        client.execute(new DisconnectDeviceRequest(DefaultController.getPreferences(controller), contextBuilder.build()), new ResponseListener() {
            @Override
            public void onFinish(Request request, DefaultResponse response) {
                DefaultController.getLogger(controller).i("DefaultController", "send disconnect device event", false);
                // The response is not inspected, so next runs after every finished request,
                // whatever its outcome.
                if (next != null) {
                    next.onFinished();
                }
            }
        });
    }
}
