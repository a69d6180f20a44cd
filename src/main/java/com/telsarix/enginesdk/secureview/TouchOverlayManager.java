/*
 * Places a transparent full-width overlay window over an activity so touches can be inspected
 * before they are passed on. attach builds the view through createOverlayView and adds it with the
 * WindowManager, recording it per activity class name. replace later changes its flags, and detach
 * or detachAll remove it. The overlay's touch handler uses isSuspiciousTouch to spot events from
 * virtual devices or with synthetic-looking pointers, optionally consumes them, and otherwise
 * forwards them to the activity. When tracking is on, the last touch's device id, or 0 for a
 * suspicious one, is kept in deviceId.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telsarix.enginesdk.SDKLogger;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class TouchOverlayManager {
    public static final String TAG = "b";
    /**
     * -999 is the value before any touch is seen and again after detachAll; the overlay handler
     * overwrites it only when attach asked for tracking.
     */
    public int deviceId = -999;
    // Overlay views keyed by the class name of the context they were attached to
    public final Map overlayViews = new WeakHashMap();

    public final boolean isInMultiWindowMode(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.isInMultiWindowMode();
        }
        return false;
    }

    public boolean isAttached(Class cls) {
        return overlayViews.containsKey(cls.getName());
    }

    public final boolean hasOverlay(String key) {
        return overlayViews.containsKey(key);
    }

    public final boolean isTouchscreenSource(MotionEvent event) {
        if (event.getDevice() == null) {
            return false;
        }
        // Keeps only the bits in the mask and requires all of them, so a device that lists
        // touchscreen among other source classes still passes.
        if ((event.getDevice().getSources() & 4098) == InputDevice.SOURCE_TOUCHSCREEN) {
            return true;
        }
        return false;
    }

    // A touch from a real (non-virtual) touchscreen is trusted; anything else is checked per pointer
    public final boolean isSuspiciousTouch(MotionEvent event) {
        InputDevice idevice = event.getDevice();
        if (idevice == null) {
            return false;
        }
        // A physical touchscreen is never suspicious; virtual devices and other sources fall
        // through to the per-pointer test.
        if (!idevice.isVirtual() && isTouchscreenSource(event)) {
            return false;
        }
        return isSyntheticPointer(event);
    }

    // Unknown tool type, or a finger whose reported size is exactly 1.0
    public final boolean isSyntheticPointer(MotionEvent event) {
        // One matching pointer decides: with two pointers where the second is a finger of size
        // 1.0, the loop returns true at index 1.
        for (int i = 0; i < event.getPointerCount(); i++) {
            int toolType = event.getToolType(i);
            if (toolType == 0) {
                return true;
            }
            if (toolType == 1 && event.getSize(i) == 1.0f) {
                return true;
            }
        }
        return false;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void attach(Context context, boolean trackDeviceId, boolean blockSuspiciousTouch, boolean secure) {
        if (trackDeviceId) {
            // The reset happens even when an overlay for this class already exists and nothing
            // else changes.
            deviceId = -999;
        }
        // Keyed by class name, so a second instance of the same activity class gets no overlay of
        // its own.
        if (!hasOverlay(context.getClass().getName())) {
            final View view = createOverlayView(context, trackDeviceId, blockSuspiciousTouch);
            WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(99);
            layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (context.getResources() != null) {
                layoutParam.height = context.getResources().getDisplayMetrics().heightPixels;
                // Fixed flag mask; one extra bit is OR'd in only when suspicious touches are not
                // blocked.
                layoutParam.flags = 131096;
                if (!blockSuspiciousTouch) {
                    layoutParam.flags = 131096 | 262144;
                }
                layoutParam.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
                if (secure) {
                    layoutParam.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                }
                layoutParam.format = PixelFormat.TRANSLUCENT;
                WindowManager wm = (WindowManager) context.getSystemService("window");
                if (wm == null) {
                    SDKLogger.writeLog(TAG, "[Attach] Failed to resolve window manager");
                } else {
                    wm.addView(view, layoutParam);
                    // Recorded only after addView, so a failed window-manager lookup leaves the
                    // class free to attach again.
                    overlayViews.put(context.getClass().getName(), view);
                }
            } else {
                SDKLogger.writeAuxLog(TAG, "[Attach] Failed to get resources from context");
            }
        }
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void detachAll(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService("window");
        if (wm == null) {
            SDKLogger.writeAuxLog(TAG, "[DetachAll] Failed to resolve window manager");
            return;
        }
        // Runs only when a window manager was found; otherwise the device id and all map entries
        // stay as they are.
        setDeviceId(-999);
        for (Map.Entry entry : (Set<Map.Entry>) overlayViews.entrySet()) {
            View view = (View) entry.getValue();
            if (view != null) {
                wm.removeViewImmediate(view);
                view.postInvalidate();
                view.destroyDrawingCache();
            }
        }
        // Cleared after the loop rather than inside it, since changing the map while iterating its
        // entry set would throw ConcurrentModificationException.
        overlayViews.clear();
    }

    public void detach(Context context) {
        if (hasOverlay(context.getClass().getName())) {
            View view = (View) overlayViews.get(context.getClass().getName());
            WindowManager wm = (WindowManager) context.getSystemService("window");
            if (wm == null) {
                SDKLogger.writeLog(TAG, "[Detach] Failed to resolve window manager");
            } else {
                wm.removeViewImmediate(view);
                // The entry is dropped only after a successful removal; if the window manager is
                // missing, the overlay stays recorded.
                overlayViews.remove(context.getClass().getName());
            }
        }
    }

    public void replace(Context activity, boolean touchable, boolean secure) {
        View view = (View) overlayViews.get(activity.getClass().getName());
        if (view == null) {
            SDKLogger.writeAuxLog(TAG, "[Replace] View not initialized");
            return;
        }
        WindowManager wm = (WindowManager) activity.getSystemService("window");
        if (wm == null) {
            SDKLogger.writeAuxLog(TAG, "[Replace] Failed to resolve window manager");
            return;
        }
        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(99);
        layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (activity.getResources() != null) {
            layoutParam.height = activity.getResources().getDisplayMetrics().heightPixels;
            // Flags are rebuilt from scratch, so nothing from attach's flag choice carries over.
            layoutParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParam.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            layoutParam.format = PixelFormat.TRANSLUCENT;
            if (secure) {
                layoutParam.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            }
            if (touchable) {
                layoutParam.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            } else {
                // A non-touchable overlay gets an extra fixed mask in place of
                // FLAG_NOT_TOUCH_MODAL.
                layoutParam.flags |= 131088;
            }
            wm.updateViewLayout(view, layoutParam);
            return;
        }
        SDKLogger.writeAuxLog(TAG, "[Attach] Failed to get resources from context");
    }

    public final View createOverlayView(final Context context, final boolean trackDeviceId, final boolean blockSuspiciousTouch) {
        // The context must be an Activity; any other context fails here with ClassCastException.
        final Activity activity = (Activity) context;
        // Multi-window state is captured once, so later changes are not seen by the handler.
        final boolean isInMultiWnidow = isInMultiWindowMode(activity);
        return new View(context) {
            @Override
            public boolean onTouchEvent(MotionEvent motionEvent) {
                if (motionEvent == null) {
                    return false;
                }
                if (trackDeviceId) {
                    // Every event records its device id first; a suspicious one then overwrites it
                    // with 0 below.
                    TouchOverlayManager.this.setDeviceId(motionEvent.getDeviceId());
                }
                // Device id 0 counts as suspicious. Returning true consumes the event so the
                // activity never gets it; without blocking, the event still flows on.
                if (motionEvent.getDeviceId() == 0 || TouchOverlayManager.this.isSuspiciousTouch(motionEvent)) {
                    if (trackDeviceId) {
                        TouchOverlayManager.this.setDeviceId(0);
                    }
                    if (blockSuspiciousTouch) {
                        return true;
                    }
                }
                if (!isInMultiWnidow) {
                    // Rewrites the event to raw screen coordinates before the activity gets it;
                    // this is skipped in multi-window mode.
                    motionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
                }
                if (activity.getWindow() == null) {
                    return false;
                }
                activity.dispatchTouchEvent(motionEvent);
                // Returns false even after forwarding, so the overlay never reports the event as
                // handled.
                return false;
            }
        };
    }
}
