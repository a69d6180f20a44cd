package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.job.Job;
import com.igaworks.dfinery.internal.job.JobExecutor;

/**
 * Runs after the app set id is known during init: connects the device (identity and device
 * context), then finishes init on the scheduler.
 */
public final class IdentityCheckCallback implements FinishCallback {
    private final DefaultController controller;
    private final FinishCallback callback;

    public IdentityCheckCallback(DefaultController controller, FinishCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onFinished() {
        // Runs first so an anonymous id exists before connect-device builds its identity JSON.
        DefaultController.getUserManager(controller).ensureAnonymousId();
        // InitRunnable is posted only after connect-device has finished, as a job on the executor
        // rather than inside the response callback.
        new ConnectDeviceCallback(controller, new FinishCallback() {
            @Override
            public void onFinished() {
                ((JobExecutor) DefaultController.getDispatcher(controller)).post(new Job(new InitRunnable(controller, callback)));
            }
        }).onFinished();
    }
}
