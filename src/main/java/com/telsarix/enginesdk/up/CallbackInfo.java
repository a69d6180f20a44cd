/*
 * Carries four progress counters, the current and total counts for downloads and for copies,
 * readable only through getters; each counter starts at zero and the class has no setter.
 */
package com.telsarix.enginesdk.up;

public class CallbackInfo {
    private int currentDownCount = 0;
    private int currentCopyCount = 0;
    private int totalDownCount = 0;
    private int totalCopyCount = 0;

    public CallbackInfo() {
        currentDownCount = 0;
        currentCopyCount = 0;
        totalDownCount = 0;
        totalCopyCount = 0;
    }

    public int getCurrentDownCount() {
        return currentDownCount;
    }

    public int getCurrentCopyCount() {
        return currentCopyCount;
    }

    public int getTotalDownCount() {
        return totalDownCount;
    }

    public int getTotalCopyCount() {
        return totalCopyCount;
    }
}
