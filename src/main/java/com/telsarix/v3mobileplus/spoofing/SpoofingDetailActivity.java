/*
 * Shows the details of one stored phishing-call detection and, for detect types other than 100,
 * the apps tied to it. onCreate takes an optional app id string and record from the intent.
 * setUpViews then falls back to the latest stored record, picks the layout by detect type, fills
 * in the number and time views and binds the app list. A package-removal receiver, registered
 * before the layout is set and unregistered in onDestroy, marks a removed app in storage,
 * refreshes the threat app manager and rebuilds the list.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.igaworks.dfinery.internal.spoofing.SpoofingAppListAdapter;
import com.igaworks.dfinery.internal.spoofing.DateUtil;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 보이스피싱 내역 이력을 보여주는 화면
 */
public class SpoofingDetailActivity extends AppCompatActivity {
    public RecyclerView appList;
    public SpoofingAppListAdapter adapter;
    public TextView displayNumberView;
    public TextView connectedNumberView;
    public TextView detectedTimeView;
    /**
     * Apps resolved from the ids in spoofAppId. The list stays null until loadThreatApps parses at
     * least one id, and it is handed to the adapter as it is.
     */
    public List<ThreatAppData> threatApps;
    public DataAccessFacade dataStore;
    public SpoofingManager spoofingManager;
    /**
     * A slash-separated list of numeric app ids such as "12/34", taken from the intent or, when
     * the intent gives none, from the record.
     */
    public String spoofAppId;
    public String[] appIds;
    /**
     * Created in registerPackageReceiver; onDestroy unregisters it only when it exists.
     */
    public BroadcastReceiver packageRemovedReceiver;
    public SpoofingData spoofingData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is given 0 here on creation and 1 in finish after closing.
        ActivityCompatHelper screenTracker = new ActivityCompatHelper();
        screenTracker.overrideTransition(this, 0);

        this.dataStore = new DataAccessFacade();
        this.spoofingManager = SpoofingManager.getInstance();

        // 패키지 제거 리시버 등록
        registerPackageReceiver();

        // 가짜앱 아이디 가져오기
        spoofAppId = getIntent().getStringExtra("spoofAppId");
        // The record is read only when the extra exists; otherwise setUpViews loads the newest
        // stored one.
        if (getIntent().getSerializableExtra("spoofingData") != null) {
            spoofingData = (SpoofingData) getIntent().getSerializableExtra("spoofingData");
        }

        // The layout must be set before setUpViews, because setUpViews looks up every view by id.
        setContentView(R.layout.activity_spoofing_report_detail);

        setUpViews();
    }

    @Override
    public void onDestroy() {
        unregisterPackageReceiver();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item after the base call; the Up arrow behaves like the back
        // button.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityCompatHelper screenTracker = new ActivityCompatHelper();
        // Runs after super.finish, with mode 1, to pair with the mode 0 call in onCreate.
        screenTracker.overrideTransition(this, 1);
    }

    /**
     * 각 가짜앱을 표시할 화면 구성
     */
    private void setUpViews() {
        setUpToolbar();
        this.appList = (RecyclerView) findViewById(R.id.spoof_detail_app_list);
        this.displayNumberView = (TextView) findViewById(R.id.display_number);
        this.connectedNumberView = (TextView) findViewById(R.id.connected_number);
        this.detectedTimeView = (TextView) findViewById(R.id.detected_time);

        TextView txt_des2 = (TextView) findViewById(R.id.txt_des02);
        // DB에서 DETECTTYPE 가져오기

        if(spoofingData == null)
            spoofingData = this.dataStore.getLatestSpoofingData();

        if(spoofingData != null) {
            // Detect type 100 hides the app list and swaps the icon, and loadThreatApps is
            // skipped, so threatApps stays null for the adapter.
            if (spoofingData.getDetectType() == 100) {
                findViewById(R.id.applist_layout).setVisibility(View.GONE);
                txt_des2.setText(R.string.CALNUM_LIST_DES_TTL04);

                ((ImageView) findViewById(R.id.text_icon)).setImageDrawable(getResources().getDrawable(R.drawable.icon_call_rsv_big));
            } else {
                txt_des2.setText(R.string.CALNUM_LIST_DES_TTL02);
                loadThreatApps();
            }

            updateDetailViews();
            // For other detect types loadThreatApps has already bound the list, so the adapter is
            // built a second time here.
            setUpRecyclerView();
        }
    }

    /**
     * 상단 Toolbar 설정
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.CALNUM_LIST_DES_TTL01);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 보이스피싱 내역 데이타 로딩
     */
    public final void loadThreatApps() {
        // When the intent gave no id, the ids come from the current record, provided the store
        // holds at least one record.
        if ( this.spoofAppId == null || (this.spoofAppId != null && this.spoofAppId.equals("")) ) {
            if ( this.dataStore.getLatestSpoofingData() != null ) {
                this.spoofAppId = spoofingData.getAppId();

                if (spoofAppId != null && !spoofAppId.equals("")) {
                    this.appIds = spoofAppId.split("/");
                    if (appIds != null && appIds.length > 0) {
                        threatApps = new ArrayList<>();

                        long appId = 0;
                        ThreatAppData data;
                        for (String tempAppId : appIds) {
                            // Every piece must be numeric: "12/34" gives ids 12 and 34, while a
                            // non-numeric piece makes Long.parseLong throw NumberFormatException.
                            // Ids with no stored app are skipped.
                            appId = Long.parseLong(tempAppId);
                            data = this.dataStore.getThreatAppById(appId);
                            if (data != null) {
                                threatApps.add(data);
                            }
                        }
                    }
                }
            }
        } else {
            if ( this.spoofAppId != null ) {
                // Ids passed in the intent are parsed the same way as above.
                this.appIds = this.spoofAppId.split("/");
                if ( this.appIds != null && this.appIds.length > 0 ) {
                    threatApps = new ArrayList<>();

                    long appId = 0;
                    ThreatAppData data;
                    for ( String tempAppId : appIds ) {
                        appId = Long.parseLong(tempAppId);
                        data = this.dataStore.getThreatAppById(appId);
                        if ( data != null ) {
                            threatApps.add(data);
                        }
                    }
                }
            }
        }
        // Rebinding here lets a reload from the package receiver show the updated rows.
        setUpRecyclerView();
    }

    /**
     * 가짜앱 리스트를 화면에 보여줄 RecyclerView 설정
     */
    public final void setUpRecyclerView() {
        this.appList.setHasFixedSize(false);
        this.appList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives the whole id string as well as the resolved apps.
        this.adapter = new SpoofingAppListAdapter(this, threatApps, spoofAppId);
        this.appList.setAdapter(adapter);
    }

    /**
     * 패키지 삭제 리시버 등록
     */
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        filter.addDataScheme("package");

        this.packageRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getData() != null) {
                    // For package:com.example.app, the scheme-specific part is the package name,
                    // com.example.app.
                    final String pgName = intent.getData().getSchemeSpecificPart();
                    if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        // The stored app is marked removed before the refresh and reload, so both
                        // read the new state.
                        dataStore.updateThreatAppDataByRemoveStatus(true, pgName);
                        ThreatAppManager.INSTANCE.refresh(SpoofingDetailActivity.this);
                        // 가짜앱에서 삭제한 앱을 다시 가져온다
                        reloadThreatApps(SpoofingDetailActivity.this);
                    }
                }
            }
        };
        try {
            // Android 13 and later require an explicit exported flag on runtime registration;
            // earlier versions take the two-argument form. Any exception is swallowed, so the
            // screen still opens without live updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.packageRemovedReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.packageRemovedReceiver, filter);
            }
        } catch (Exception e) {
            // Exception 무시
        }
    }

    /**
     * 리시버 해지
     */
    public final void unregisterPackageReceiver() {
        if (this.packageRemovedReceiver != null) {
            unregisterReceiver(this.packageRemovedReceiver);
        }
    }

    /**
     * 감지 현황 정보 세팅
     */
    public final void updateDetailViews() {
        if (this.spoofingData != null) {
            // The pattern gives the date, an AM/PM marker, then the time in 12-hour form.
            String detectDate = DateUtil.format(this.spoofingData.getDetectTime(), "yyyy-MM-dd aa hh:mm");
            this.detectedTimeView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT03), detectDate));
            if (spoofingData.getDetectType() == 100) {
                // For type 100 the connected number is shown raw, and only the display number goes
                // through contact lookup.
                String dispalyNumText = String.format(getString(R.string.CALNUM_LIST_DES_TXT07), spoofingData.getConnectedCallerId());
                String connectedNumText = spoofingManager.findContactName(this, this.spoofingData.getDisplayCallerId());

                this.displayNumberView.setText(dispalyNumText);

                // When the looked-up text equals the raw number, only the number is shown;
                // otherwise a format showing both the looked-up text and the number is used.
                if (connectedNumText.equals(this.spoofingData.getDisplayCallerId())) {
                    this.connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT02), connectedNumText));
                } else {
                    this.connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT09), connectedNumText, this.spoofingData.getDisplayCallerId()));
                }
            } else {
                String dispalyNumText = spoofingManager.findContactName(getApplicationContext(), this.spoofingData.getDisplayCallerId());
                String connectedNumText = spoofingManager.findContactName(getApplicationContext(), this.spoofingData.getConnectedCallerId());

                // Same rule for the display number: the plain number alone, or the looked-up text
                // and the number together.
                if (dispalyNumText.equals(this.spoofingData.getDisplayCallerId())) {
                    this.displayNumberView.setText(dispalyNumText);
                } else {
                    this.displayNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT01), dispalyNumText, this.spoofingData.getDisplayCallerId()));
                }
                this.connectedNumberView.setText(String.format(getString(R.string.CALNUM_LIST_DES_TXT02), connectedNumText));
            }
        }
    }

    /**
     * Static bridge the package receiver uses to reload the list.
     */
    public static void reloadThreatApps(SpoofingDetailActivity thiz) {
        thiz.loadThreatApps();
    }

    //region { // Get, Set Util
    public static DataAccessFacade getDataStore(SpoofingDetailActivity thiz) {
        return thiz.dataStore;
    }
    //endregion }
}
