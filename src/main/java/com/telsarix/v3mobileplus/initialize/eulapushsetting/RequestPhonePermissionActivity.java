/*
 * Asks for the phone permissions and returns RESULT_OK once they are held, or RESULT_CANCELED if
 * the user declines. The agree button either opens the settings screen or requests the denied
 * permissions. When every requested permission is granted, the phone number, if readable, is
 * signed by MsisdnSigner and stored as an identity before the activity finishes. onResume also
 * closes with RESULT_OK whenever SpoofingManager reports the permission, which covers a return
 * from settings.
 */
package com.telsarix.v3mobileplus.initialize.eulapushsetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.igaworks.dfinery.DfineryProperties;
import com.igaworks.dfinery.constants.DFIdentity;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;
import com.igaworks.dfinery.internal.viewbinding.ActivityRequestPhonePermissionBinding;
import com.igaworks.dfinery.internal.logging.NetworkUtils;
import com.igaworks.dfinery.internal.logging.MsisdnSigner;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.ArrayList;

public final class RequestPhonePermissionActivity extends AppCompatActivity {

    public ActivityRequestPhonePermissionBinding binding;

    /**
     * Non-null accessor: it throws if used before onCreate inflates the binding.
     */
    public final ActivityRequestPhonePermissionBinding getBinding() {
        ActivityRequestPhonePermissionBinding activityRequestPhonePermissionBinding = this.binding;
        
        Intrinsics.checkNotNull(activityRequestPhonePermissionBinding);
        
        return activityRequestPhonePermissionBinding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ActivityCompatHelper().overrideTransition(this, 0);

        binding = ActivityRequestPhonePermissionBinding.inflate(getLayoutInflater());
        setContentView(getBinding().getRoot());

        getBinding().btnLayout.setOnClickListener(v -> onAgreeClick(this, v));

        getBinding().btnLayout2.setOnClickListener(v -> onCancelClick(this, v));
    }

    @Override
    public void finish() {
        super.finish();
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first, so a user who already holds the
        // permission leaves at once.
        if (SpoofingManager.getInstance().hasPhonePermission(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");

        // Only the request code used by requestPhonePermissions counts, and only when every result
        // is granted. A partial grant keeps the screen open for another try.
        if (requestCode == 26583 && PermissionUtil2.isAllGranted(grantResults)) {
            String phoneNumberString = NetworkUtils.getPhoneNumber(this);
            // An empty number or a null signature skips the identity step, but RESULT_OK is still
            // returned.
            if (!TextUtils.isEmpty(phoneNumberString)) {
                String hmacSignedMsisdn = MsisdnSigner.sign(phoneNumberString);
                if (hmacSignedMsisdn != null) {
                    DfineryProperties.setIdentity(DFIdentity.LINE_USER_ID, hmacSignedMsisdn);
                }
            }

            setResult(RESULT_OK);
            finish();
        }
    }

    public static final void onAgreeClick(RequestPhonePermissionActivity activity, View v) {
        activity.requestPhonePermissions();
    }

    public static final void onCancelClick(RequestPhonePermissionActivity activity, View view) {
        activity.setResult(RESULT_CANCELED);
        activity.finish();
    }

    public final void requestPhonePermissions() {
        // When only the settings screen can grant it, that screen opens instead and no permission request is made.
        if (PermissionUtil2.shouldShowSettings(this)) {
            PermissionUtil2.openSettings(this);
            return;
        }

        PermissionUtil2.setRequested(this, true);

        // If nothing is missing, no request is made, and the screen stays until onResume or a
        // button closes it.
        ArrayList<String> missingPermissions = PermissionUtil2.getDeniedPermissions(this);

        Intrinsics.checkNotNull(missingPermissions);

        boolean has = !missingPermissions.isEmpty();
        if (has) {

            int size = missingPermissions.size();

            // The list is copied into the array form that requestPermissions takes. The code must
            // match the one checked in onRequestPermissionsResult.
            String[] permissionsArray = new String[size];
            for (int i = 0; i < size; i++) {
                permissionsArray[i] = missingPermissions.get(i);
            }
            ActivityCompat.requestPermissions(this, permissionsArray, 26583);
        }
    }
}
