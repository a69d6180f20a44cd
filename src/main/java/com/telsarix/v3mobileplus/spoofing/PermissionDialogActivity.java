/*
 * Hosts a permission prompt with no layout of its own. onCreate reads a feature label, a
 * permission string and a launch type from the intent, and onStart shows a dialog built from them.
 * The dialog's confirm button leads either to the system settings screen or to a runtime
 * permission request. The activity finishes when the permission string is empty, when the settings
 * screen returns, when no permission is denied, or when the runtime request answers with this
 * class's own request code.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;
import com.igaworks.dfinery.internal.dialog.DialogFactory;

import java.util.ArrayList;

public final class PermissionDialogActivity extends AppCompatActivity {
    /**
     * Passed to ActivityCompat.requestPermissions and compared in onRequestPermissionsResult, so
     * only the answer to this activity's own request finishes it.
     */
    public final int requestCode = 26583;
    public String permissions = "";
    public String feature = "";
    /**
     * Taken from the launch_type extra, defaulting to 1 when the extra is absent.
     */
    public int launchType;
    public ActivityResultLauncher resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops a touch outside the window from closing the activity, so it ends only through the
        // paths that call finish().
        setFinishOnTouchOutside(false);
        feature = getIntent().getStringExtra("feature");
        // Falls back to a string resource when the caller gives no feature label.
        if (null == feature) {
            feature = getString(R.string.THRTAPP_LIST_TTL01);
        }
        // The extra defaults to an empty string, which onStart treats as nothing to ask for and
        // finishes at once.
        permissions = String.valueOf(getIntent() != null && getIntent().getExtras() != null ? getIntent().getExtras().getString("permissions", "") : null);
        launchType = getIntent().getIntExtra("launch_type", 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch as not handled by this activity.
        return false;
    }

    /**
     * 결과 처리 메소드
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (this.requestCode == requestCode) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Whatever result the settings screen returns, the callback finishes the activity;
        // requestMissingPermissions hands this launcher on when it opens settings.
        resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> finishAfterResult(PermissionDialogActivity.this, result)
        );

        // The dialog is shown only when there is a permission string, and its confirm callback
        // runs requestMissingPermissions.
        if (this.permissions.length() > 0) {
            DialogFactory.createPermissionDialog$default(
                    DialogFactory.INSTANCE,
                    this,
                    feature,
                    permissions,
                    v -> onConfirmClicked(PermissionDialogActivity.this, v),
                    null,
                    16,
                    null
            ).show(getSupportFragmentManager(), null);

        } else {
            finish();
        }
    }

    /**
     * When the helper says settings should be shown, the settings screen opens through
     * resultLauncher and the activity closes on its return; otherwise the requested flag is set
     * first and only the permissions still denied are asked for.
     */
    private final void requestMissingPermissions() {
        if (
                PermissionUtil2.shouldShowSettings(this)
        ) {
            PermissionUtil2.openSettings(this.resultLauncher, this, permissions);
        } else {
            PermissionUtil2.setRequested(this, true);

            ArrayList missingPermissions = PermissionUtil2.getDeniedPermissions(this);
            // When nothing is missing, no request is sent and onRequestPermissionsResult is not
            // reached, so the activity finishes here.
            if (
                missingPermissions.size() > 0
            ) {
                // requestPermissions takes an array, so the raw list is copied in order; for
                // example, two denied entries give a two-element array.
                String[] permissions = new String[missingPermissions.size()];
                int size = missingPermissions.size();
                for (int i = 0; i < size; i++) {
                    permissions[i] = (String) missingPermissions.get(i);
                }
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            } else {
                finish();
            }
        }
    }

    //region { // Java Lambda Callback
    public static final void onConfirmClicked(PermissionDialogActivity thiz, View view) {
        thiz.requestMissingPermissions();
    }

    public static final void finishAfterResult(PermissionDialogActivity thiz, ActivityResult it) {
        thiz.finish();
    }
    //endregion }
}
