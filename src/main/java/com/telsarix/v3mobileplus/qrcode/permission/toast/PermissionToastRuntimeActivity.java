/*
 * Shows a hint naming the permission groups that a runtime request covers. The launcher posts a
 * StartActivityTask to the main looper with a 400 ms delay, and the task copies the list into an
 * ArrayList extra. onCreate reads that extra, maps each permission to a group string resource,
 * drops duplicates, joins the labels with commas and inserts them into a format string. Tapping
 * the root view finishes the activity.
 */
package com.telsarix.v3mobileplus.qrcode.permission.toast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class PermissionToastRuntimeActivity extends AbstractPermissionToastActivity {

    public static final RuntimeLauncher launcher = new RuntimeLauncher(null);

    
    public static final class RuntimeLauncher {
        public RuntimeLauncher(DefaultConstructorMarker marker) {
            this();
        }

        public RuntimeLauncher() {
        }

        
        public final void launch(Context context, List<String> permissionList) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(permissionList, "permissionList");
            // The task runs on the main thread after 400 ms, whichever thread calls launch. The
            // list is only referenced here and is copied when the task runs, so changes made to it
            // during the delay still show up.
            new Handler(Looper.getMainLooper()).postDelayed(new StartActivityTask(context, permissionList), 400);
        }

        
        public static final class StartActivityTask implements Runnable {
            public final Context context;
            public final List<String> permissionList;

            public StartActivityTask(Context context, List<String> permissionList) {
                this.context = context;
                this.permissionList = permissionList;
            }

            @Override
            public void run() {
                Intent intent = new Intent(this.context, PermissionToastRuntimeActivity.class);
                // The hint leaves no entry in
                // the back stack once the user navigates away.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The copy is made because putStringArrayListExtra takes an ArrayList, and it
                // fixes the contents at the moment the activity is started.
                intent.putStringArrayListExtra("permission_detail", new ArrayList<>(this.permissionList));
                this.context.startActivity(intent);
            }
        }
    }

    
    /**
     * Maps a permission to the string resource of its group, and related permissions share one
     * resource. For example, fine and coarse location both map to COM_PMS_LOCA, and read and write
     * contacts both map to COM_PMS_CNT. Unlisted permissions return null and are left out of the
     * hint.
     */
    public final Integer permissionToStringRes(String permission) {
        switch (permission) {
            case "android.permission.ACCESS_FINE_LOCATION":
                return R.string.COM_PMS_LOCA;
            case "android.permission.READ_EXTERNAL_STORAGE":
                return R.string.COM_PMS_STRG;
            case "android.permission.ACCESS_COARSE_LOCATION":
                return R.string.COM_PMS_LOCA;
            case "android.permission.READ_PHONE_STATE":
                return R.string.COM_PMS_PHONE;
            case "android.permission.CALL_PHONE":
                return R.string.COM_PMS_PHONE;
            case "android.permission.WRITE_CONTACTS":
                return R.string.COM_PMS_CNT;
            case "android.permission.CAMERA":
                return R.string.COM_PMS_CMR;
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return R.string.COM_PMS_STRG;
            case "android.permission.READ_CONTACTS":
                return R.string.COM_PMS_CNT;
            default:
                return null;
        }
    }

    
    /**
     * Example: [CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, SEND_SMS] gives the
     * resources [CMR, LOCA, LOCA]. distinct keeps [CMR, LOCA] in first-seen order, and
     * joinToString with limit -1 does not truncate, giving "camera label, location label". An
     * empty or all-unknown list yields an empty string.
     */
    public final String formatPermissionNames(List<String> permissions) {
        List arrayList = new ArrayList();
        for (String permission : permissions) {
            Integer permissionToStringRes = permissionToStringRes(permission);
            if (permissionToStringRes != null) {
                arrayList.add(permissionToStringRes);
            }
        }
        return CollectionsKt.joinToString((Iterable<Integer>) CollectionsKt.distinct(arrayList), ", ", "", "", -1, "...",
                value -> getPermissionLabel(this, value));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_permission_toast_runtime);
        // Without the extra, the text view keeps whatever the layout gives it, but the
        // tap-to-close listener below is still installed.
        List<String> permissions = getIntent().getStringArrayListExtra("permission_detail");
        if (permissions != null) {
            TextView textView = findViewById(R.id.toastText);
            Intrinsics.checkNotNullExpressionValue(textView, "findViewById(...)");
            String string = getString(R.string.COM_PMS_TXT06);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            // The format string receives the joined labels as its single argument.
            String format = String.format(string, formatPermissionNames(permissions));
            Intrinsics.checkNotNullExpressionValue(format, "format(...)");
            textView.setText(format);
        }
        View rootView = findViewById(R.id.rootView);
        Intrinsics.checkNotNullExpressionValue(rootView, "findViewById(...)");
        rootView.setOnClickListener(clicked -> closeOnClick(this, clicked));
    }

    // Label shown for one permission group in the joined list.
    public static final CharSequence getPermissionLabel(PermissionToastRuntimeActivity runtimeActivity, int stringRes) {
        String string = runtimeActivity.getString(stringRes);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    /**
     * A tap anywhere on the root view dismisses the hint, and the clicked view argument is
     * ignored.
     */
    public static final void closeOnClick(PermissionToastRuntimeActivity runtimeActivity, View view) {
        runtimeActivity.finish();
    }
}
