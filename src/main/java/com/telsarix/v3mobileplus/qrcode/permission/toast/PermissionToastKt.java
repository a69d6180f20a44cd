/*
 * Holds the entry points that choose which permission hint activity to start. launchToast chooses
 * by mode, and launchRuntime hands a permission list to the delayed runtime hint.
 */
package com.telsarix.v3mobileplus.qrcode.permission.toast;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PermissionToastKt {

    public static final PermissionToastKt INSTANCE = new PermissionToastKt();

    public static final void launchToast(Context context, int mode) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Mode 0 shows the custom hint with its default resource text. Every other mode, for
        // example 1 or -1, shows the simple hint.
        if (mode == 0) {
            CustomToastActivity.CustomToastLauncher.launchWithDefaults(CustomToastActivity.launcher, context, null, 2, null);
        } else {
            SimpleToastActivity.launcher.launch(context);
        }
    }

    public static final void launchRuntime(Context context, List<String> permissionList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(permissionList, "permissionList");
        PermissionToastRuntimeActivity.launcher.launch(context, permissionList);
    }
}
