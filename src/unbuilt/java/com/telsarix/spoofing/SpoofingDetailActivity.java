/*
 * Detail screen for one spoofing record. onCreate reads an optional record and a slash-separated
 * app id string from the intent, registers a receiver for package removals, sets the layout and
 * calls initViews. initViews falls back to the database record, shows the numbers and detection
 * time, and for types other than 100 loads the listed threat apps into a RecyclerView. When a
 * package is removed, the receiver marks it in the database and reloads the list. The receiver is
 * unregistered in onDestroy.
 */
package com.telsarix.spoofing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.spoofing.threatapp.ThreatAppManager;
import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;
import java.util.List;

import common.DateFormatter;
import common.NumberFormatter;
import common.SpoofingDatabase;
import common.ThreatAppAdapter;

import org.jetbrains.annotations.NotNull;

public class SpoofingDetailActivity extends AppCompatActivity
{
    public RecyclerView appListView;
    public ThreatAppAdapter adapter;
    public TextView displayNumberView;
    public TextView connectedNumberView;
    public TextView detectedTimeView;
    public SpoofingData spoofingData;
    public NumberFormatter numberFormatter;
    /**
     * Slash-separated threat app ids, taken from the "spoofAppId" extra or from the record.
     */
    public String spoofAppIds;

    public String[] appIds;
    public SpoofingDatabase database;

    /**
     * Stays null until loadThreatApps finds ids, and is handed to the adapter as it is.
     */
    public List<ThreatAppData> threatApps;

    public BroadcastReceiver packageRemovedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Slide-in on entry; finish plays the mirrored pair.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        database = new SpoofingDatabase();
        numberFormatter = NumberFormatter.getInstance();
        registerPackageReceiver();
        spoofAppIds = getIntent().getStringExtra("spoofAppId");
        // The record extra is optional; initViews reads the database record when it is absent.
        if( getIntent().getSerializableExtra("spoofingData") != null )
            spoofingData = (SpoofingData) getIntent().getSerializableExtra("spoofingData");

        // The layout must be set before initViews, whose findViewById calls need it.
        setContentView(R.layout.activity_spoofing_report_detail);
        initViews();

    }

    @Override
    public void onDestroy()
    {
        unregisterPackageReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {
        // Always reports the item as handled; the toolbar's up arrow behaves like back.
        super.onOptionsItemSelected(item);

        if( item.getItemId() == android.R.id.home )
            onBackPressed();

        return true;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Set after super.finish so the exit uses the slide-out animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Uses the intent's ids when they are non-empty, otherwise those in the record. Each id goes
     * through Long.parseLong, so a non-numeric part throws NumberFormatException. Ids with no
     * database entry are skipped, so "12/40" with only 12 stored yields one app. Ends by
     * rebuilding the list.
     */
    public final void loadThreatApps()
    {
        // App ids passed in with the intent
        if( spoofAppIds != null && !spoofAppIds.equals("") )
        {
            // "/" alone splits into an empty array, which leaves threatApps unchanged.
            appIds = spoofAppIds.split("/");
            if( appIds.length > 0 )
            {
                threatApps = new ArrayList<>();

                for( String id : appIds )
                {
                    long threatAppId = Long.parseLong(id);
                    ThreatAppData threatAppData = database.getThreatApp(threatAppId);
                    if( threatAppData != null )
                        threatApps.add(threatAppData);
                }
            }
        }
        // Otherwise take the app ids from the spoofing data
        else if( database.getSpoofingData() != null )
        {
            spoofAppIds = spoofingData.getAppIds();

            if( spoofAppIds != null && !spoofAppIds.equals("") )
            {
                appIds = spoofAppIds.split("/");
                if( appIds.length > 0 )
                {
                    threatApps = new ArrayList<>();

                    for( String id : appIds )
                    {
                        long threatAppId = Long.parseLong(id);
                        ThreatAppData threatAppData = database.getThreatApp(threatAppId);
                        if( threatAppData != null )
                            threatApps.add(threatAppData);
                    }
                }
            }
        }

        setupRecyclerView();
    }

    public final void setupRecyclerView()
    {
        appListView.setHasFixedSize(false);
        appListView.setLayoutManager(new LinearLayoutManager(this));

        // A new adapter is built on every call, so each reload replaces the list.
        adapter = new ThreatAppAdapter(this, threatApps, spoofAppIds);
        appListView.setAdapter(adapter);
    }

    public final void initViews()
    {
        setupToolbar();

        appListView = findViewById(R.id.spoof_detail_app_list);
        displayNumberView = findViewById(R.id.display_number);
        connectedNumberView = findViewById(R.id.connected_number);
        detectedTimeView = findViewById(R.id.detected_time);
        TextView description = findViewById(R.id.txt_des02);

        // A record from the intent wins; the database record is only a fallback.
        if( spoofingData == null )
            spoofingData = database.getSpoofingData();

        if( spoofingData != null )
        {
            // Type 100 hides the app list and swaps the description and icon; every other type
            // loads the threat apps.
            if( spoofingData.getType() == 100 )
            {
                findViewById(R.id.applist_layout).setVisibility(View.GONE);
                description.setText(R.string.CALNUM_LIST_DES_TTL04);
                ImageView imageIcon = findViewById(R.id.text_icon);
                Drawable img = getResources().getDrawable(R.drawable.icon_call_rsv_big);
                imageIcon.setImageDrawable(img);
            }
            else
            {
                description.setText(R.string.CALNUM_LIST_DES_TTL02);
                loadThreatApps();
            }
            bindDetails();

            setupRecyclerView();
        }
    }

    public final void registerPackageReceiver()
    {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and the filter only matches them with
        // this scheme added.
        intent.addDataScheme("package");

        packageRemovedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if( intent != null && intent.getData() != null )
                {
                    // For "package:<name>" the scheme-specific part is the bare package name.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if( intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) )
                    {
                        // Marks the app removed, refreshes the shared manager, then reloads the
                        // list so the removed app's state shows.
                        database.updateAppRemoved(true, packageName);
                        ThreatAppManager.INSTANCE.refresh(SpoofingDetailActivity.this);
                        loadThreatApps();
                    }
                }
            }
        };
        // Registration errors are swallowed, and the screen opens without the live update.
        try
        {
            registerReceiver(packageRemovedReceiver, intent);
        }
        catch( Exception e )
        {
        }
    }


    public final void bindDetails()
    {
        if( spoofingData != null )
        {
            // The detection time uses an AM/PM marker with a 12-hour clock.
            String addedDate = DateFormatter.format(spoofingData.getDetectedTime(), "yyyy-MM-dd aa hh:mm");
            detectedTimeView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT03), addedDate));

            if( spoofingData.getType() == 100 )
            {
                // For type 100 the top view shows the called number and the lower view shows the
                // display number.
                String fullCalledNumber = String.format(getString(R.string.CALNUM_LIST_DES_TXT07), spoofingData.getCalledNumber());
                String connectedNumber = numberFormatter.formatNumber(this, spoofingData.getDisplayNumber());

                displayNumberView.setText(fullCalledNumber);
                // If formatting left the number unchanged, it is shown once; otherwise both the
                // formatted and raw forms are shown.
                if( connectedNumber.equals(spoofingData.getDisplayNumber()) )
                    connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT02), connectedNumber));
                else
                    connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT09), connectedNumber, spoofingData.getDisplayNumber()));
            }
            else
            {
                String displayNum = numberFormatter.formatNumber(getApplicationContext(), spoofingData.getDisplayNumber());
                String connectedNum = numberFormatter.formatNumber(getApplicationContext(), spoofingData.getCalledNumber());

                if( displayNum.equals(spoofingData.getDisplayNumber()) )
                    displayNumberView.setText(displayNum);
                else
                    displayNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT01), displayNum, spoofingData.getDisplayNumber()));

                connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT02), connectedNum));
            }
        }
    }

    public final void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout's toolbar becomes the action bar, so the title and up button set below apply
        // to it.
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if( ab != null )
        {
            // 툴바그림자 제거
            ab.setElevation(0);
            ab.setTitle(R.string.CALNUM_LIST_DES_TTL01);
            ab.setDisplayHomeAsUpEnabled(true); // 이전 버튼 활성화

        }
    }

    public final void unregisterPackageReceiver()
    {
        // Guarded so unregisterReceiver runs only when a receiver object was created.
        if( packageRemovedReceiver != null )
            unregisterReceiver(packageRemovedReceiver);
    }
}
