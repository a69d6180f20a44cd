package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.json.SafeJsonObject;

/**
 * After the in-app messages are up to date, lets an item event open a matching in-app message.
 */
public final class ItemEventCallback implements FinishCallback {
    private final DefaultController controller;
    private final String eventName;
    private final SafeJsonObject eventData;

    public ItemEventCallback(DefaultController controller, String eventName, SafeJsonObject eventData) {
        this.controller = controller;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public void onFinished() {
        // Runs only after the in-app messages are up to date, so handleOpen checks eventName and
        // eventData against the refreshed set.
        DefaultController.getInAppHandler(controller).handleOpen(eventName, eventData);
    }
}
