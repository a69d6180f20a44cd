/*
 * Asks the user to grant the permissions that PermissionUtil2 reports as denied, and closes itself
 * with RESULT_OK once none remain. The grant button leads to requestPermissions, which either
 * opens the settings screen or issues a runtime request with PERMISSION_REQUEST_CODE. The answer
 * comes back in onRequestPermissionsResult, and onResume rechecks on every return, which also
 * covers coming back from settings. Static fields hold the latest instance and an isForeground
 * flag, both set in onCreate.
 */
package com.telsarix.notiboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;
import java.util.HashMap;

import core.NotiboardPrefs;
import com.igaworks.dfinery.internal.spoofing.PermissionUtil2;

public class NotiBoardPermissionRequestActivity extends AppCompatActivity {

    public static String REQ_START_TYPE_KEY = "req_start_type";
    public static int START_TYPE_DEFAULT = 1;
    public static int START_TYPE_ALTERNATE = 2;
    public int startType;

    public HashMap<String,String> tagExtras = new HashMap<>();
    public String tagDeeplinkSeq;
    public String tagCompanyId;

    /**
     * Must match the check in onRequestPermissionsResult, or grant results would be ignored.
     */
    public final int PERMISSION_REQUEST_CODE = 26581;

    /**
     * 현재 화면을 즉시 종료
     */
    public static void finishCurrent(){
        // currentActivity is only assigned in onCreate, so this must not be called before an
        // instance has been created; it finishes the most recently created instance.
        currentActivity.finish();
    }

    public static boolean isForeground;
    public static Activity currentActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both static fields are set before super.onCreate; isForeground is cleared again in
        // onDestroy.
        isForeground = true;
        currentActivity = this;

        super.onCreate(savedInstanceState);


        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        // A launch without the extra counts as START_TYPE_ALTERNATE.
        startType = getIntent().getIntExtra(REQ_START_TYPE_KEY, START_TYPE_ALTERNATE);
        // Missing extras are stored as null values under their keys.
        tagExtras.put("tag_company_id", getIntent().getStringExtra("tag_company_id"));
        tagExtras.put("tag_deeplink_seq", getIntent().getStringExtra("tag_deeplink_seq"));

        setupView();
        setupToolbar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isForeground = false;

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result for request 3002 carrying KEY_NOTIBOARD_UNREGISTRATION_RESULT true clears
            // the notice-board prefs, while any non-OK result closes this screen.
            if (requestCode == 3002 && data != null
                    && data.getBooleanExtra("KEY_NOTIBOARD_UNREGISTRATION_RESULT", false)) {
                NotiboardPrefs.clear(this);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always closes the screen without setting a result, using the overridden finish
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // When any permission is refused, the screen stays open so the user can press the
            // grant button again.
            if (PermissionUtil2.isAllGranted(grantResults)) {
                setResult(RESULT_OK, this.getIntent());
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This also runs on first show, so a launch with nothing denied closes at once with
        // RESULT_OK.
        if (PermissionUtil2.hasDeniedPermissions(getApplicationContext()) == false) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.notiboard_permission_request_title_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setTitle((getString(R.string.PLUS_HOME_TLK_BTN01)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void setupView() {
        setContentView(R.layout.activity_noti_board_permission_request);

        Button permissionGrantBtn = ((Button)findViewById(R.id.BtnPermissionGrant));
        permissionGrantBtn.setOnClickListener((View v) -> {
            /* 권한 부여 */
            startPermissionRequest(NotiBoardPermissionRequestActivity.this);
        });
    }

    public final void requestPermissions() {
        // When shouldShowSettings is true, the settings page is opened instead of a runtime
        // request, and onResume picks up any change after the user returns.
        boolean isShowedAlert = PermissionUtil2.shouldShowSettings(this);
        /*
        * 권한 설정 화면으로 이동해야 하는 경우
        * */
        if(isShowedAlert){
            PermissionUtil2.openSettings(this);
            return;
        }

        PermissionUtil2.setRequested(true);
        ArrayList<String> permissions = PermissionUtil2.getDeniedPermissions(this);
        // An empty denied list sends no request.
        if(permissions.size() > 0){
            // Copies the list into the String array that ActivityCompat.requestPermissions takes.
            String[] perms = new String[permissions.size()];
            for(int i = 0; i < permissions.size(); i++){
                perms[i] = permissions.get(i);
            }

           ActivityCompat.requestPermissions(this,perms,PERMISSION_REQUEST_CODE);
       }
    }

    public static void startPermissionRequest(NotiBoardPermissionRequestActivity activity) {
        activity.requestPermissions();
    }
}
