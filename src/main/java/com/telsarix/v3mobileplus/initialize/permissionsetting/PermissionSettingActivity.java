package com.telsarix.v3mobileplus.initialize.permissionsetting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igaworks.dfinery.internal.permission.PermissionAnnounceVersion;
import com.igaworks.dfinery.internal.permission.PermissionListAdapter;
import com.telsarix.v3mobileplus.R;

/**
 * Announces the permissions the app uses when their announcement version has changed. Opened by
 * PermissionAnnounceVersion.openPermissionSettings for request 7001: confirming records the current
 * version and answers RESULT_OK; leaving with back answers RESULT_CANCELED.
 */
public class PermissionSettingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_setting);

        RecyclerView list = findViewById(R.id.rv_permission_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PermissionListAdapter());

        findViewById(R.id.btn_permission_confirm).setOnClickListener(this::onConfirm);
    }

    public final void onConfirm(View v) {
        // Recording the current version is what marks the announcement as seen. Leaving with back
        // records nothing, so the version still counts as unannounced.
        PermissionAnnounceVersion.setLastAnnouncedVersion(getApplicationContext(), PermissionAnnounceVersion.getCurrentVersion());
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // This must come before super.onBackPressed, which finishes the activity. A result set
        // after finishing does not reach the caller.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
