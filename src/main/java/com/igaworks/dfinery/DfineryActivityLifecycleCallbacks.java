package com.igaworks.dfinery;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Reports resume and pause of every activity to the SDK (session start/end and in-app messages),
 * hands an activity opened from a Dfinery notification to the click handling, and lets a
 * debug-mode launch intent switch on debug logging.
 */
public class DfineryActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // This runs for every created activity, so a debug-mode launch intent works on whichever
        // activity it opens.
        Dfinery.getInstance().activateDebugMode(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Both calls run on every resume, not only on create, so an activity brought back from the
        // background is reported again.
        Dfinery.getInstance().onActivityResumed(activity);
        Dfinery.getInstance().handlePushNotificationOpened(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Each pause is reported, matching the resume report above.
        Dfinery.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
