/*
 * Adds, updates and removes one transparent full-screen overlay View per activity class, placed
 * through the WindowManager over that activity. The overlays map, keyed by class name, is the
 * shared state: addOverlay fills it, updateOverlay rewrites the window flags of an entry, and
 * removeOverlay and removeAllOverlays detach views and drop entries. Each overlay's touch handler
 * checks events with isValidTouch, optionally consumes them, and otherwise re-dispatches them to
 * the activity, recording device ids through recordPlayServicesResult in fingers-only mode.
 */
package com.igaworks.dfinery.internal.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.igaworks.dfinery.internal.callback.ContextSingleton;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class OverlayWindowManager {

    /**
     * Maps a context class name to its overlay View; at most one overlay exists per class.
     */
    public final Map overlays;

    /**
     * -999 means no device recorded; addOverlay in fingers-only mode and removeAllOverlays reset
     * it.
     */
    public int lastDeviceId;

    /**
     * lastResultCode is the last code whose status lookup returned 0; needsPlayServicesCheck stays
     * true until that first happens.
     */
    public int lastResultCode;
    public boolean needsPlayServicesCheck;

    /**
     * Matches by class name, so any instance of the same activity class counts.
     */
    public boolean hasOverlayForClass(Class obj) {
        return hasOverlayForName(obj.getName());
    }

    public int getLastDeviceId() {
        return lastDeviceId;
    }

    public OverlayWindowManager() {
        lastDeviceId = -999;
        lastResultCode = -999;
        needsPlayServicesCheck = true;
        overlays = new WeakHashMap();
    }

    /**
     * Looks up the status only for a new code or before any success. Example: starting at -999,
     * code 5 with status 0 is stored; a second 5 is skipped, while 7 is looked up again. A
     * non-zero status changes nothing, so the same code is retried next time.
     */
    public final void recordPlayServicesResult(Context context, int resultCode) {
        if(lastResultCode != resultCode || needsPlayServicesCheck) {
            int status = ContextSingleton.getInstance(context).getStatus(resultCode);
            if(status == 0) {
                needsPlayServicesCheck = false;
                lastResultCode = resultCode;
            }
        }
    }

    public final boolean isStylusSource(MotionEvent event) {
        // True only when every bit of 0x1002 is set in the device's sources, since 4098 equals
        // 0x1002; a null device gives false.
        return event.getDevice() == null ? false : (event.getDevice().getSources() & 0x1002) == 4098;
    }

    public final boolean hasFingerTool(MotionEvent event) {

        // True at the first pointer with tool type 0, or tool type 1 reporting size exactly 1.0;
        // false when none match, including an event with no pointers.
        for(int i = 0; i < event.getPointerCount(); i++) {

            int toolType = event.getToolType(i);

            if (toolType == 0)
                return true;

            if (toolType == 1 && (double) event.getSize(i) == 1.0D)
                return true;

        }

        return false;
    }

    public final boolean isValidTouch(MotionEvent event) {

        InputDevice device = event.getDevice();

        // A null device, or a non-virtual device that passes isStylusSource, is rejected before
        // the pointer check.
        if(device == null)
            return false;

        if(!device.isVirtual() && isStylusSource(event))
            return false;

        return hasFingerTool(event);

    }

    public void addOverlay(final Context context, final boolean useFingersOnly, final boolean preventTouches, boolean disableOfflineDetect){
        // The reset happens before the duplicate check, so it applies even when the overlay
        // already exists.
        if(useFingersOnly)
            lastDeviceId = -999;

        if(hasOverlayForName(context.getClass().getName()))
            return;

        View touchView = createTouchView(context, useFingersOnly, preventTouches);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Without resources nothing is added; otherwise the window is neither touchable nor
        // focusable, its height fixed to the current display height, with FLAG_SECURE only when
        // disableOfflineDetect is set.
        if(context.getResources() != null){
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            if (disableOfflineDetect)
                params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            params.format = PixelFormat.TRANSLUCENT;

            WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
            // Without a WindowManager the overlay is neither added nor recorded, so a later call
            // can retry.
            if(wm != null){
                wm.addView(touchView, params);
                overlays.put(context.getClass().getName(), touchView);
            }
        }
    }

    public final View createTouchView(final Context context,
                                 final boolean useFingersOnly,
                                 final boolean preventTouches) {

        // The cast requires an Activity context; multi-window state is read once here, not per
        // event.
        Activity activity = (Activity) context;

        boolean inMultiWindow = isInMultiWindow(activity);

        View touchFrame = new View(context) {
            public boolean onTouchEvent(final MotionEvent event) {
                if(event == null)
                    return false;

                if(useFingersOnly) {
                    // Each event's device id is recorded and then passed on as the result code.
                    setLastDeviceId(event.getDeviceId());
                    checkPlayServices(OverlayWindowManager.this, context, readLastDeviceId(OverlayWindowManager.this));
                }

                // Device id 0, or a touch passing isValidTouch, records 0 in fingers-only mode
                // and, with preventTouches, is consumed without reaching the activity.
                if(event.getDeviceId() == 0 || isValidTouch(OverlayWindowManager.this, event)) {

                    if(useFingersOnly) {
                        setLastDeviceId(0);
                        checkPlayServices(OverlayWindowManager.this, context, readLastDeviceId(OverlayWindowManager.this));
                    }

                    if(preventTouches)
                        return true;
                }


                // Outside multi-window mode the overlay covers the screen, so use raw screen coordinates.
                if(!inMultiWindow)
                    event.setLocation(event.getRawX(), event.getRawY());

                // Pass any other events to the activity to be processed normally
                if(activity.getWindow() == null)
                    return false;

                // Returns false even after dispatching, so the overlay never reports handling a
                // forwarded event.
                activity.dispatchTouchEvent(event);
                return false;
            }
        };

        return touchFrame;
    }

    public final boolean isInMultiWindow(Activity activity) {
        boolean isMultiWindow = false;

        // isInMultiWindowMode exists from Android N, so older devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            isMultiWindow = activity.isInMultiWindowMode();
        }
        return isMultiWindow;
    }

    public final boolean hasOverlayForName(String className) {
        return overlays.containsKey(className);
    }

    public void updateOverlay(Context context, boolean isCanvasMode, boolean disableOfflineDetect, boolean enableSoftKeyboard) {
        // Returns silently when no overlay exists for the class or no WindowManager is available.
        View overlay = (View)overlays.get(context.getClass().getName());
        if (overlay == null)
            return;

        WindowManager wm = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        if (wm == null)
            return;

        // Fresh params replace the old ones, so every flag is rebuilt from scratch; the window is
        // never focusable.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (context.getResources() != null) {
            params.height = context.getResources().getDisplayMetrics().heightPixels;
            params.flags
                    = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            params.format = PixelFormat.TRANSLUCENT;

            if(disableOfflineDetect)
                params.flags |= WindowManager.LayoutParams.FLAG_SECURE;

            // Canvas mode with the soft keyboard adds only FLAG_NOT_TOUCH_MODAL, leaving the
            // overlay touchable; canvas mode without it, and non-canvas mode, make it untouchable.
            if (isCanvasMode) {
                if (enableSoftKeyboard) {
                    params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                } else {
                    params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                }
            }
            else {
                params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }

            wm.updateViewLayout(overlay, params);
        }
    }

    public void removeOverlay(Context context) {
        if(!hasOverlayForName(context.getClass().getName()))
            return;

        View overlay = (View)overlays.get(context.getClass().getName());
        // The map entry is dropped only when a WindowManager was found.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            wm.removeViewImmediate(overlay);
            overlays.remove(context.getClass().getName());
        }
    }

    public void removeAllOverlays(Context context) {
        // Without a WindowManager nothing happens, including the device id reset.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(wm == null)
            return;

        setLastDeviceId(-999);
        Iterator iter = overlays.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry thisEntry = (Map.Entry)iter.next();
            View overlay = (View)thisEntry.getValue();
            if(overlay == null)
                continue;

            wm.removeViewImmediate(overlay);
            overlay.postInvalidate();
            overlay.destroyDrawingCache();
        }
        overlays.clear();
    }

    public void setLastDeviceId(int deviceId) {
        lastDeviceId = deviceId;
    }

    /**
     * Static helpers let the anonymous overlay view reach this instance's state and checks.
     */
    public static void checkPlayServices(OverlayWindowManager owm,
                                         Context context,
                                         int resultCode) {

        owm.recordPlayServicesResult(context, resultCode);
    }

    public static int readLastDeviceId(OverlayWindowManager owm) {
        return owm.lastDeviceId;
    }

    public static boolean isValidTouch(OverlayWindowManager owm, MotionEvent event) {
        return owm.isValidTouch(event);
    }


}
