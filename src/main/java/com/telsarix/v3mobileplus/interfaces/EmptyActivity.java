package com.telsarix.v3mobileplus.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Screen-less activity a partner app starts through {@link V3MobilePlusCommand#activateV3MobilePlus}:
 * it brings the app up with its launcher screen and closes itself.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the package has no launcher activity, in which case the activity just closes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // Starts the launcher screen in the app's own task rather than the caller's.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        finish();
    }
}
