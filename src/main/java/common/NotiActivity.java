/*
 * Asks the user for the permissions PermissionMonitor still lists and returns a result telling
 * SmartAuth whether it can go on. The answer comes from checking again, not from the grant
 * results, so permissions the user chose to skip count as granted. Closing clears
 * PermissionMonitor's pending flag so the notice can open again.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;

/**
 * The SmartAuth notice that asks for the permissions it still needs (PermissionMonitor). It answers
 * "PermissionInit" 0 when all are granted, 1 (leave SmartAuth) otherwise. pending: a push waits
 * behind it; dismissed: the user came from the info button.
 */
public class NotiActivity extends Activity {
    private static boolean pending = false;
    private static boolean dismissed = false;

    public static void setPending(boolean value) {
        pending = value;
    }

    public static void setDismissed(boolean value) {
        dismissed = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_plain);
        ((TextView) findViewById(R.id.sa_plain_text)).setText(R.string.sa_noti_permission);
        ArrayList<String> items = PermissionMonitor.getMissingPermissions(this);
        // Request code 1; the result handler does not check it.
        requestPermissions(items.toArray(new String[0]), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Example: READ_PHONE_STATE still denied and not skipped leaves a non-empty list, so
        // PermissionInit is 1.
        setResult(RESULT_OK, new Intent().putExtra("PermissionInit", PermissionMonitor.getMissingPermissions(this).isEmpty() ? 0 : 1));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs however the activity ends, so pending also clears when the user leaves without
        // answering.
        PermissionMonitor.setPending(false);
    }
}
