package common;

import android.content.Context;

/**
 * The running state of the SmartAuth push service (SAService), one per process.
 */
public class SmartAuthState {
    private static SmartAuthState instance = null;
    private boolean serviceRunning = false;

    public static synchronized SmartAuthState getInstance(Context context) {
        // One instance per process. serviceRunning starts false.
        if (instance == null) {
            instance = new SmartAuthState();
        }
        return instance;
    }

    public void setServiceRunning(boolean running) {
        serviceRunning = running;
    }
}
