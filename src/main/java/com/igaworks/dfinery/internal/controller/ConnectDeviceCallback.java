package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.request.ConnectDeviceRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Sends connect-device (identity plus device context), then calls the next step if any.
 */
public final class ConnectDeviceCallback implements FinishCallback {
    private final DefaultController controller;
    private final FinishCallback next;

    public ConnectDeviceCallback(DefaultController controller, FinishCallback next) {
        this.controller = controller;
        this.next = next;
    }

    @Override
    public void onFinished() {
        // A new client for each send, running on the controller's dispatcher.
        HttpV1Client client = DefaultController.getApiClient(controller).createRequest(DefaultController.getDispatcher(controller));
        ContextBuilder contextBuilder = new ContextBuilder(DefaultController.getPreferences(controller), DefaultController.getIdentifierProvider(controller));
        // The identity JSON and the device context are both sent in one request.
        client.execute(new ConnectDeviceRequest(DefaultController.getPreferences(controller), DefaultController.getUserManager(controller).buildIdentityJson(), contextBuilder.build()), new ResponseListener() {
            @Override
            public void onFinish(Request request, DefaultResponse response) {
                DefaultController.getLogger(controller).i("DefaultController", "send connect device event", false);
                // The response is not inspected, so next runs after every finished request,
                // whatever its outcome.
                if (next != null) {
                    next.onFinished();
                }
            }
        });
    }
}
