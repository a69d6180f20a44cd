package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.request.UserProfileRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;

/**
 * Sends one changed user profile value once the app set id is known.
 */
public final class UserIdentifierCallback implements FinishCallback {
    private final DefaultController controller;
    private final SafeJsonObject profile;

    public UserIdentifierCallback(DefaultController controller, SafeJsonObject profile) {
        this.controller = controller;
        this.profile = profile;
    }

    @Override
    public void onFinished() {
        HttpV1Client client = DefaultController.getApiClient(controller).createRequest(DefaultController.getDispatcher(controller));
        // The request is built only when this step runs, after the app set id is known. profile
        // holds just the one changed value.
        client.execute(new UserProfileRequest(DefaultController.getPreferences(controller), DefaultController.getUserManager(controller), profile), new ResponseListener() {
            @Override
            public void onFinish(Request request, DefaultResponse response) {
                // Nothing is chained after this request and the response is not inspected. Only
                // this log line marks it sent.
                DefaultController.getLogger(controller).i("DefaultController", "send user profile value changed event", false);
            }
        });
    }
}
