package com.telsarix.v3mobileplus.phishing;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.igaworks.dfinery.internal.spoofing.DateUtil;
import com.telsarix.database.entity.AlarmScanData;
import com.telsarix.v3mobileplus.R;

/**
 * One smishing alarm of the phishing report: the verdict, the sender app, when it came and the
 * message text. The alarm arrives as the JSON "item" extra (PhishingReportActivity).
 */
public class PhishingReportDetailActivity extends AppCompatActivity {
    /**
     * Set in onCreate. When it cannot be read, the screen finishes instead.
     */
    public AlarmScanData item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phishing_report_detail);
        // The toolbar becomes the action bar. A theme that already provides one makes this throw.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.PHSNG_TXT01));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String json = getIntent().getStringExtra("item");
        // A missing extra, or JSON that Gson reads as null, closes the screen. Malformed JSON
        // throws JsonSyntaxException.
        item = json == null ? null : new Gson().fromJson(json, AlarmScanData.class);
        if (item == null) {
            finish();
            return;
        }
        // Level 1 shows the warning result; every other level shows caution.
        int result = item.getLevel() == 1 ? R.string.PHSNG_RESULT_WARNING : R.string.PHSNG_RESULT_CAUTION;
        ((TextView) findViewById(R.id.text_title)).setText(result);
        ((TextView) findViewById(R.id.sender_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.sender_time)).setText(DateUtil.format(item.getDetectedTime(), "yyyy-MM-dd aa hh:mm"));
        ((TextView) findViewById(R.id.sender_desc_text)).setText(item.getContents());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow only closes this screen, returning to whatever opened it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
