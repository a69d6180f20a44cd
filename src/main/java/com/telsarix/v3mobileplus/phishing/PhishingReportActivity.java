/*
 * Screen that lists phishing alarm scans and opens a detail screen for the chosen one. onCreate
 * prunes old scan data, resets the counter and forwards any alarm passed in the intent straight to
 * the detail screen. It then builds the toolbar and list, and every onResume reloads the items
 * from storage. Items are sent to the detail screen as Gson JSON under "item". Its coroutine scope
 * is tied to a Job created in onCreate and cancelled in onDestroy.
 */
package com.telsarix.v3mobileplus.phishing;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.notificationscan.NotificationScanManager;
import com.telsarix.v3mobileplus.privacy.TermsBottomSheet;
import com.google.gson.Gson;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;
import com.igaworks.dfinery.internal.y3.PhishingAdapter;
import com.igaworks.dfinery.internal.y3.PhishingItemListener;

import java.util.List;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;

public final class PhishingReportActivity extends AppCompatActivity implements CoroutineScope, PhishingItemListener {
    /**
     * Starts as an empty list and is replaced wholesale by refreshList, so onItemClick indexes the
     * same list the adapter was given.
     */
    public List items;
    public PhishingAdapter adapter;
    public RecyclerView phishingListView;
    public TermsBottomSheet termsWrapper;

    public Job job;

    public PhishingReportActivity() {
        // Avoids a null list before the first refreshList runs.
        this.items = CollectionsKt.emptyList();
    }

    private final void setupToolbar() {
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setTitle(this.getString(R.string.PHSNG_TXT01));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    private final void setupRecyclerView() {
        this.phishingListView = this.findViewById(R.id.phishing_history_list);
        this.adapter = new PhishingAdapter(this);
        this.adapter.setListener(this);

        this.phishingListView.setAdapter(this.adapter);
        this.phishingListView.setHasFixedSize(false);
        this.phishingListView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void refreshList() {
        try {
            // A timestamp of 0 asks for every stored scan after the epoch. If the query throws,
            // the previous items stay and the adapter is still notified below.
            this.items = (new DataAccessFacade()).getAlarmScansAfter(0L);
            this.adapter.setItems(this.items);
        } catch (Exception e) {
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Coroutines launched in this scope run on the main thread and end when job is cancelled.
        return this.job.plus(Dispatchers.getMain());
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish; the code passed here differs from the one passed in
        // onCreate, so opening and closing use separate transitions.
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, PhishingReportDetailActivity.class);
        // Position comes from the adapter, so it is only valid while items matches what the
        // adapter shows, which refreshList keeps true.
        intent.putExtra("item", (new Gson()).toJson(this.items.get(position)));
        this.startActivity(intent);
    }

    /**
     * Public and taking a View, matching the signature that layout onClick handlers require; it
     * passes the event on to the terms helper.
     */
    public final void onArrowClicked(@NotNull View view) {
        this.termsWrapper.onDetailClick(this, view);
    }

    public final void onCheckBoxClicked(@NotNull View view) {
        this.termsWrapper.onClick(this, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);
        NotificationScanManager notificationScanManager =  NotificationScanManager.Companion.getInstance();
        // Done before the first onResume calls refreshList, so the first load runs after the
        // pruning and counter reset.
        notificationScanManager.deleteOldScanData();
        notificationScanManager.resetCounter();

        // Created before anything else so getCoroutineContext never sees a null job.
        job = JobKt.Job(null);
        String data = this.getIntent().getStringExtra("alarm_data");
        // A notification can pass its alarm already serialized; it is opened at once under the
        // same "item" key, and this list remains underneath it.
        if (data != null) {
            Intent intent = new Intent(this, PhishingReportDetailActivity.class);
            intent.putExtra("item", data);
            this.startActivity(intent);
        }

        this.setContentView(R.layout.activity_phishing_report);
        this.setupToolbar();
        this.setupRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.job.cancel(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing the toolbar home arrow through the back dispatcher means any registered back
            // callbacks run as they would for the system back button.
            this.getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return, so entries added while the screen was hidden appear when it
        // comes back.
        this.refreshList();
    }

}
