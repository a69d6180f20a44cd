package com.telsarix.v3mobileplus.interoperation.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;
import com.igaworks.dfinery.internal.antivirus2.AntivirusScanManager;
import com.igaworks.dfinery.internal.antivirus2.MalwareItem;

import java.util.ArrayList;
import java.util.Map;

/**
 * Result of the partner-requested / real-time AV scan: the malware apps the scan manager holds,
 * each removable by tapping it. AntivirusScanManager reopens it with "scan_result_finish_request"
 * to close it when the scan state changes.
 */
public class ScanResultActivity extends Activity {

    /**
     * Holds package names in row order, so a row position indexes this list. Both are refilled
     * together in onResume.
     */
    public final ArrayList<String> packages = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A finish request that arrives as a new launch closes the screen before the layout is
        // set.
        if (getIntent().getBooleanExtra("scan_result_finish_request", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_scan_result);

        ListView list = findViewById(R.id.scan_result_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Opens the system uninstall prompt. The list is rebuilt when the user returns, in
            // onResume.
            Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(position)));
            startActivity(uninstall);
        });

        Button close = findViewById(R.id.scan_result_close);
        close.setOnClickListener(v -> finish());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A finish request that reaches a running instance arrives here instead of in onCreate.
        if (intent.getBooleanExtra("scan_result_finish_request", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume still follows a finish in onNewIntent. This skips rebuilding a screen that is
        // closing.
        if (isFinishing()) return;
        AntivirusScanManager manager = AntivirusScanManager.getInstance();
        manager.refreshDetectedApps(this);
        // packages and the adapter rows must stay aligned, because a click reads
        // packages.get(position).
        packages.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (Object entry : manager.getDetectedApps().entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            MalwareItem item = (MalwareItem) e.getValue();
            packages.add((String) e.getKey());
            rows.add(e.getKey() + " (" + item.getMalwareType() + ")");
        }
        adapter.clear();
        adapter.addAll(rows);
        TextView title = findViewById(R.id.scan_result_title);
        title.setText(rows.isEmpty() ? getString(R.string.scan_result_none)
                : getString(R.string.scan_result_found, rows.size()));
    }
}
