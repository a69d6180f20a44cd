package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.job.BooleanCallback;

/**
 * Called after identities were stored. When they changed, the device is connected again under
 * the new identity and the in-app messages are fetched for it.
 */
public final class SetIdentityCallback implements BooleanCallback {
    private final DefaultController controller;

    public SetIdentityCallback(DefaultController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(boolean changed) {
        // An unchanged identity skips both the reconnect and the in-app refresh.
        if (!changed) {
            DefaultController.getLogger(controller).v("DefaultController", "identity is not changed", true);
            return;
        }
        // null means no step is chained after the reconnect.
        DefaultController.runWhenInitialized(controller, null);
        DefaultController.refreshInAppMessages(controller, true);
    }
}
