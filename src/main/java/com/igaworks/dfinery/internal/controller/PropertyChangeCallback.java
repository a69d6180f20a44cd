package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.property2.ContextBuilder;
import com.igaworks.dfinery.internal.request.SetDeviceProfileRequest;
import com.igaworks.dfinery.internal.response.DefaultResponse;

import java.util.Iterator;

import org.json.JSONException;

/**
 * Sends the device profile (the device context, plus the changed values such as gaid or
 * push_token), then calls the next step if any.
 */
public final class PropertyChangeCallback implements FinishCallback {
    private final DefaultController controller;
    private final SafeJsonObject changed;
    private final FinishCallback next;

    public PropertyChangeCallback(DefaultController controller, SafeJsonObject changed, FinishCallback next) {
        this.controller = controller;
        this.changed = changed;
        this.next = next;
    }

    @Override
    public void onFinished() {
        // The full device context is rebuilt on every call, so the profile sent is complete and
        // not just the changed keys.
        SafeJsonObject properties = new ContextBuilder(DefaultController.getPreferences(controller), DefaultController.getIdentifierProvider(controller)).build();
        // changed may be null; then only the device context is sent.
        if (changed != null) {
            Iterator<String> keys = changed.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Written after the context is built, so a changed key replaces a context
                    // value of the same name.
                    properties.put(key, changed.opt(key));
                } catch (JSONException e) {
                    // A key that fails is logged and skipped; the remaining keys are still sent.
                    DefaultController.getLogger(controller).w("DefaultController", e, true);
                }
            }
        }
        HttpV1Client client = DefaultController.getApiClient(controller).createRequest(DefaultController.getDispatcher(controller));
        client.execute(new SetDeviceProfileRequest(DefaultController.getPreferences(controller), properties), new ResponseListener() {
            @Override
            public void onFinish(Request request, DefaultResponse response) {
                DefaultController.getLogger(controller).i("DefaultController", "send device profile changed event", false);
                // next runs only from the response listener, so the following step waits until the
                // profile request has finished.
                if (next != null) {
                    next.onFinished();
                }
            }
        });
    }
}
