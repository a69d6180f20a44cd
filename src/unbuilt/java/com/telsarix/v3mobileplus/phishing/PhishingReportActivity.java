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
import com.igaworks.dfinery.internal.nd.r;
import com.igaworks.dfinery.internal.ne.l0;
import com.igaworks.dfinery.internal.ne.s1;
import kotlinx.coroutines.Dispatchers;
import com.igaworks.dfinery.internal.logging.t;
import com.igaworks.dfinery.internal.y3.a_2;
import com.igaworks.dfinery.internal.y3.c;

import java.util.List;

import kotlin.coroutines.d;

import kotlinx.coroutines.g;

import org.jetbrains.annotations.NotNull;

public final class PhishingReportActivity extends AppCompatActivity implements l0, a_2 {
    public List items;
    public c adapter;
    public RecyclerView phishingListView;
    public TermsBottomSheet termsWrapper;

    public g job;

    public PhishingReportActivity() {
        this.items = r.j();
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
        this.adapter = new c(this);
        this.adapter.e(this);

        this.phishingListView.setAdapter(this.adapter);
        this.phishingListView.setHasFixedSize(false);
        this.phishingListView.setLayoutManager(new LinearLayoutManager(this));
    }

    public final void refreshList() {
        try {
            this.items = (new DataAccessFacade()).getAlarmScansAfter(0L);
            this.adapter.d(this.items);
        } catch (Exception e) {
        }

        this.adapter.notifyDataSetChanged();
    }

    @Override
    public d getCoroutineContext() {
        return this.job.plus(Dispatchers.getMain());
    }

    @Override
    public void finish() {
        super.finish();
        new t().b(this, 1);
    }

    @Override
    public void j(View view, int position) {
        Intent intent = new Intent(this, PhishingReportDetailActivity.class);
        intent.putExtra("item", (new Gson()).toJson(this.items.get(position)));
        this.startActivity(intent);
    }

    public final void onArrowClicked(@NotNull View view) {
        this.termsWrapper.onArrowClicked(this, view);
    }

    public final void onCheckBoxClicked(@NotNull View view) {
        this.termsWrapper.onCheckBoxClicked(this, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new t().b(this, 0);
        NotificationScanManager notificationScanManager =  NotificationScanManager.Companion.getInstance();
        notificationScanManager.deleteOldScanData();
        notificationScanManager.resetCounter();

        job = s1.b(null, 1, null);
        String data = this.getIntent().getStringExtra("alarm_data");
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
        g.a_2.a(this.job, null, 1, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshList();
    }

}
