package com.igaworks.dfinery.internal.controller;

/**
 * Sends the stored events now and restarts the periodic sending.
 */
public final class ResumeRunnable implements Runnable {
    private final DefaultController controller;

    public ResumeRunnable(DefaultController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The backlog is flushed first, then the periodic sending starts again.
        DefaultController.getEventStore(controller).flushPostponedEvents();
        DefaultController.getEventStore(controller).startTimer();
    }
}
