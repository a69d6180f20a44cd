package com.igaworks.dfinery.internal.listener;

import android.app.Activity;

/**
 * Activity changes the in-app message manager follows.
 */
public interface ActivityLifecycleCallbacks {
    void close();

    /**
     * Called with the activity that the manager should now follow.
     */
    void setActivity(Activity activity);
}
