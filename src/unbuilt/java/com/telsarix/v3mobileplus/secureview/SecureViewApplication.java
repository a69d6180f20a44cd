/*
 * Protects activities across the whole app by listening to their lifecycles. onCreate calls
 * startProtection, which stores three flags, creates the overlay manager and registers the
 * lifecycle callbacks. Each started activity that is not excluded gets an overlay and, once, a
 * window callback delegate that updates the overlay on keyboard changes. Delegates are kept in
 * activityListeners, keyed by activity, and are restored on destroy or in releaseListeners. When
 * the feature gate reports no support, the first protected start calls stopProtection, which
 * removes all overlays, unregisters the callbacks and releases the delegates.
 */
package com.telsarix.v3mobileplus.secureview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.igaworks.dfinery.internal.overlay.FeatureGate;
import com.igaworks.dfinery.internal.overlay.OverlayWindowManager;
import com.igaworks.dfinery.internal.overlay.WindowCallbackDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecureViewApplication extends Application {
    /**
     * These three flags are passed to addOverlay and updateOverlay, and startProtection overwrites
     * them.
     */
    public boolean blockCapture = true;
    public boolean checkFocus = true;
    public boolean reapplyOnFocus = true;
    /**
     * Not assigned in this class; while it is null or empty, every activity that has a window is
     * protected.
     */
    public List excludedActivities;
    /**
     * Maps each activity to its installed delegate. Only onActivityStarted adds entries, at most
     * one per activity instance.
     */
    public Map activityListeners = new HashMap();
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;
    public OverlayWindowManager activityMonitor;

    public final boolean shouldProtectActivity(Activity activity) {
        boolean shouldBeSecure = false;
        // An activity without a window is never protected.
        if (activity.getWindow() == null) {
            return false;
        }

        if (!(
                this.excludedActivities != null
                && this.excludedActivities.size() > 0)) {
            return true;
        }

        // Past this point the list has entries, so the class chain is checked against it.
        shouldBeSecure = isClassAllowed(activity.getClass());

        return shouldBeSecure;
    }

    public final boolean isClassAllowed(Class clazz) {
        // For each excluded entry, checks the class and, recursively, its superclasses. With Base
        // excluded, a Child that extends Base is rejected through its superclass. The result is
        // true only when no class in the chain matches.
        for (Class excluded : (List<Class>) this.excludedActivities) {
            if (clazz.equals(excluded)) {
                return false;
            }
            if (clazz.getSuperclass() != null && !isClassAllowed(clazz.getSuperclass())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Always returns false, so startProtection never returns early on this check.
     */
    public final boolean shouldSkipProtection(Context context) {
        return false;
    }

    public final boolean isEnvironmentSafe() {
        // True only when the gate reports no support, and that result makes onActivityStarted stop
        // protection.
        return !FeatureGate.isSupported();
    }

    public void stopProtection(Context context, boolean flag) {
        Application application = (Application) context.getApplicationContext();
        // Without a manager there are no overlays to remove, so only the callbacks are
        // unregistered. Otherwise the order is overlays, then callbacks, then delegates.
        if (this.activityMonitor == null) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            }

            return;
        }

        this.activityMonitor.removeAllOverlays(context);

        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

        this.releaseListeners();
    }

    public final void releaseListeners() {
        if (this.activityListeners == null) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.activityListeners.entrySet()) {
            Activity keyActivity = (Activity) entry.getKey();
            // Only activities whose decor view is still shown get their original window callback
            // restored; the rest are dropped without a restore, because the map is cleared either
            // way.
            if (
                    keyActivity == null ||
                    keyActivity.getWindow() == null ||
                    !keyActivity.getWindow().getDecorView().isShown()
            ) {
                continue;
            }

            (
                (WindowCallbackDelegate) entry.getValue()
            ).restoreCallback(keyActivity);
        }
        this.activityListeners.clear();
    }

    public final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Creates the manager if none exists yet, so the calls below always have one, even
            // after an earlier stop.
            if (SecureViewApplication.this.activityMonitor == null) {
                SecureViewApplication.this.activityMonitor = new OverlayWindowManager();
            }

            if (canProtectActivity(SecureViewApplication.this, activity)) {
                if (checkEnvironmentSafe(SecureViewApplication.this)) {
                    // Stops protection for the whole app, not just this activity, and adds no
                    // overlay.
                    SecureViewApplication.this.stopProtection(activity, true);

                    return;
                }

                // The overlay is added on every start, but the delegate below is installed only on
                // the first start of each activity instance.
                SecureViewApplication.this.activityMonitor.addOverlay(activity, blockCapture, checkFocus, reapplyOnFocus);
                if (
                    !SecureViewApplication.this.activityListeners.containsKey(activity)
                ) {
                    // An activity that already has a focused view gets its overlay updated at
                    // once, because the delegate reports only later changes.
                    if (
                        activity.getWindow().getCurrentFocus() != null
                    ) {
                        SecureViewApplication.this.activityMonitor.updateOverlay(activity, true, reapplyOnFocus, checkFocus);
                    }

                    WindowCallbackDelegate windowCallbackDelegate = new WindowCallbackDelegate() {
                        @Override
                        public void onKeyboardChanged(boolean hasFocus) {
                            SecureViewApplication.this.activityMonitor.updateOverlay(activity, hasFocus, reapplyOnFocus, checkFocus);
                        }
                    };

                    windowCallbackDelegate.installCallback(activity);
                    SecureViewApplication.this.activityListeners.put(
                        activity,
                        windowCallbackDelegate
                    );
                }

            }


        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (SecureViewApplication.this.activityMonitor != null) {
                // Removes the overlay only when the manager holds one for this activity's class.
                if (SecureViewApplication.this.activityMonitor.hasOverlayForClass(activity.getClass())) {
                    SecureViewApplication.this.activityMonitor.removeOverlay(activity);
                }

            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            WindowCallbackDelegate windowCallbackDelegate = (WindowCallbackDelegate) SecureViewApplication.this.activityListeners.get(activity);
            if (windowCallbackDelegate == null) {
                return;
            }
            // Restores the window callback and drops the entry, so the map stops holding the
            // destroyed activity.
            windowCallbackDelegate.restoreCallback(activity);
            SecureViewApplication.this.activityListeners.remove(activity);
        }
    };

    public synchronized void startProtection(
            Context context,
            boolean blockCapture,
            boolean checkFocus,
            boolean reapplyOnFocus
    ) {
        // The flags are stored before the skip check, so they take effect even if protection is
        // skipped.
        this.blockCapture = blockCapture;
        this.checkFocus = checkFocus;
        this.reapplyOnFocus = reapplyOnFocus;

        if (this.shouldSkipProtection(context)) {
            return;
        }

        Application application = (Application) context.getApplicationContext();
        if (this.activityMonitor == null) {
            this.activityMonitor = new OverlayWindowManager();
        }

        if (application != null) {
            try {
                // Unregistering first keeps the callbacks from being registered twice when
                // startProtection runs again; runtime exceptions from either call are ignored.
                application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
                application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            } catch (RuntimeException e) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.startProtection(
                this.getApplicationContext(),
                this.blockCapture,
                this.checkFocus,
                this.reapplyOnFocus
        );
    }

    @Override
    public void onTerminate() {
        this.stopProtection(this.getApplicationContext(), true);
        super.onTerminate();
    }

    @Override
    public int getDeviceId() {
        // Returns -999 while no manager exists; otherwise it returns the manager's last recorded
        // device id.
        return this.activityMonitor == null ? -999 : this.activityMonitor.getLastDeviceId();
    }

    //region { // Java def getter setter
    public static OverlayWindowManager getMonitor(SecureViewApplication thiz) {
        return thiz.activityMonitor;
    }

    public static OverlayWindowManager setMonitor(SecureViewApplication thiz, OverlayWindowManager param) {
        return thiz.activityMonitor = param;
    }

    public static boolean canProtectActivity(SecureViewApplication thiz, Activity activity) {
        return thiz.shouldProtectActivity(activity);
    }

    public static boolean checkEnvironmentSafe(SecureViewApplication thiz) {
        return thiz.isEnvironmentSafe();
    }

    public static boolean getBlockCapture(SecureViewApplication thiz) {
        return thiz.blockCapture;
    }

    public static boolean getCheckFocus(SecureViewApplication thiz) {
        return thiz.checkFocus;
    }

    public static boolean getReapplyOnFocus(SecureViewApplication thiz) {
        return thiz.reapplyOnFocus;
    }

    public static Map getActivityListeners(SecureViewApplication thiz) {
        return thiz.activityListeners;
    }
    //endregion }
}
