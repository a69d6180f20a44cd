package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

/**
 * A running task whose latch opens when it finishes; null once it has finished.
 */
public interface LatchHolder {
    /**
     * Null once the task has finished, so check before awaiting.
     */
    CountDownLatch getLatch();
}
