/*
 * Checks and requests runtime permissions through Global's context and activity. requestPermission
 * either answers its listener at once with the current grant state, or stores the listener and
 * asks the system. The activity must pass its result on to onRequestPermissionsResult, which gives
 * it to the stored listener and clears it. Only one request is pending at a time, tracked by
 * mIsPermissionChecking and mListener.
 */
package com.dalronia.openpasscore.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalronia.openpasscore.common.Global;

/**
 * Runtime permissions of the SDK: the lists it asks for, the check, and one pending request whose
 * result (delivered by the activity's onRequestPermissionsResult) goes to the listener.
 */
public class PermissionUtil {

    public interface OnPermissionListener {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantedResults);
    }

    /** Phone number / device state, read by DeviceUtil for device registration. */
    public static final String[] PERMISSION_LIST_ESSENTIAL = {
            Manifest.permission.READ_PHONE_STATE
    };

    /** Certificates kept in shared storage (NPKI folder) on Android before 10. */
    public static final String[] PERMISSION_LIST_STORAGE = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[0];

    /** Push notifications need a runtime grant from Android 13 on. */
    public static final String[] PERMISSION_LIST_NOTI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{"android.permission.POST_NOTIFICATIONS"}
            : new String[0];

    /** True while a request is shown to the user. */
    public static boolean mIsPermissionChecking = false;

    /**
     * The listener of the one pending request; a second request made before the answer replaces
     * it.
     */
    private static OnPermissionListener mListener;

    /**
     * True only when every permission is granted; an empty list gives true.
     */
    public static boolean isPermissionAllowed(String... permissions) {
        Context ctx = Global.getInstance().getContext();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions from the current activity. The listener is the activity itself
     * (OnPermissionListener) or a callback; with nothing left to ask it is answered at once.
     */
    public static void requestPermission(OnPermissionListener listener, String[] permissions, int requestCode) {
        // An activity that is itself the listener is used; otherwise the current activity from
        // Global.
        Activity activity = listener instanceof Activity ? (Activity) listener : Global.getInstance().getActivity();
        // With no permissions, or no activity to ask from, the listener gets the current state at
        // once and mIsPermissionChecking stays unset; e.g. an empty array yields an empty result
        // array.
        if (permissions.length == 0 || activity == null) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = isPermissionAllowed(permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            listener.onPermissionResult(requestCode, permissions, results);
            return;
        }
        // Stored before the request so that the result always finds it.
        mListener = listener;
        mIsPermissionChecking = true;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mIsPermissionChecking = false;
        OnPermissionListener l = mListener;
        // Cleared before the call, so the listener may start a new request from inside its
        // callback.
        mListener = null;
        if (l != null) {
            l.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
