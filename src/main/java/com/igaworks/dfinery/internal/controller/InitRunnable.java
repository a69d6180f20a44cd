package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.job.FinishCallback;

/**
 * Last step of init: marks the controller initialized and calls the init callback, which replays
 * the calls queued before init.
 */
public final class InitRunnable implements Runnable {
    private final DefaultController controller;
    private final FinishCallback callback;

    public InitRunnable(DefaultController controller, FinishCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Set before the callback runs, so anything the callback replays already sees
        // initCompleted as true.
        controller.initCompleted = true;
        DefaultController.getLogger(controller).i("DefaultController", "sdk initialization is completed", false);
        // A null callback is allowed; init then simply ends here.
        if (callback != null) {
            callback.onFinished();
        }
    }
}
