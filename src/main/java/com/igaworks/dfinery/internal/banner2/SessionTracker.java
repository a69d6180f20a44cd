/*
 * Holds one process-wide instance bound to the Context given when it is first created, and
 * forwards two operations: clearing the SimOperatorInfo singleton and passing event fields to
 * AnalyticsLogger.logEnd.
 */
package com.igaworks.dfinery.internal.banner2;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.AnalyticsLogger;

public class SessionTracker {

    public static volatile SessionTracker instance;
    public Context context;

    public String tag = SessionTracker.class.getSimpleName();

    public SessionTracker(Context context) {
        this.context = context;
    }

    /**
     * Uses double-checked locking on the volatile field, so later calls ignore their context
     * argument and return the first instance.
     */
    public static SessionTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker(context);
                }
            }
        }
        return instance;
    }

    public void resetCarrierInfo() {
        SimOperatorInfo.getInstance(context).clearInstance();
    }

    public void trackEvent(final String category, final String action, final String label, final long length_ms)
    {
        AnalyticsLogger.logEnd(this.context, category, action, label, length_ms);
    }
}
