/*
 * Screen listing stored records in a RecyclerView. onCreate loads every record returned by
 * getAllThreatApps, then builds the toolbar and a SpoofingHistoryAdapter over that list. The
 * activity is its own CoroutineScope, combining job with the main dispatcher. The job is created
 * in onCreate and cancelled in onDestroy, so coroutines started in this scope end with the screen.
 * Checkbox and arrow clicks are forwarded to termsSheet.
 */
package com.telsarix.v3mobileplus.spoofing;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.privacy.TermsBottomSheet;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;
import com.igaworks.dfinery.internal.spoofing.SpoofingHistoryAdapter;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

import java.util.List;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;

public final class SpoofingReportActivity extends AppCompatActivity implements CoroutineScope {
    /**
     * Created in onCreate. Reading it earlier through getCoroutineContext or onDestroy throws via
     * the uninitialized-property check.
     */
    public Job job;
    public RecyclerView historyList;
    public SpoofingHistoryAdapter adapter;
    public DataAccessFacade dataStore = new DataAccessFacade();
    /**
     * Loaded once in onCreate and handed to the adapter; nothing in this class reloads it.
     */
    public List history;
    /**
     * Read by the two click handlers, which throw, using the name termsWrapper, when it is unset.
     */
    public TermsBottomSheet termsSheet;

    private final void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0.0f);
            String string = getResources().getString(R.string.CALNUM_LIST_TXT01);
            supportActionBar.setTitle(string);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Sets up the toolbar first, then the list. history must already be loaded, because the
     * adapter is built from it here.
     */
    private final void setupHistoryList() {
        setupToolbar();
        RecyclerView recyclerView = findViewById(R.id.spoofing_history_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new SpoofingHistoryAdapter(this, this.history);
        recyclerView.setAdapter(this.adapter);
        this.historyList = recyclerView;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies ActivityCompatHelper mode 1 after super.finish(); onCreate applies mode 0 when
        // opening.
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        Job job = this.job;
        if (job == null) {
            // A missing job is reported through throwUninitializedPropertyAccessException before the job is used.
            Intrinsics.throwUninitializedPropertyAccessException("job");
            job = null;
        }
        // Coroutines launched in this scope run on the main thread and are cancelled together with
        // job.
        return job.plus(Dispatchers.getMain());
    }

    /**
     * Forwards the activity and view to termsSheet.onDetailClick; a null view fails the parameter
     * check first.
     */
    public final void onArrowClicked(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        TermsBottomSheet termsBottomSheet = this.termsSheet;
        if (termsBottomSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("termsWrapper");
            termsBottomSheet = null;
        }
        termsBottomSheet.onDetailClick(this, view);
    }

    /**
     * Forwards the activity and view to termsSheet.onClick, after the same null check on view.
     */
    public final void onCheckBoxClicked(@NotNull View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        TermsBottomSheet termsBottomSheet = this.termsSheet;
        if (termsBottomSheet == null) {
            Intrinsics.throwUninitializedPropertyAccessException("termsWrapper");
            termsBottomSheet = null;
        }
        termsBottomSheet.onClick(this, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ActivityCompatHelper().overrideTransition(this, 0);
        setContentView(R.layout.activity_spoofing_report_main);
        // Created before the list is set up, so the scope is usable from here on.
        this.job = JobKt.Job(null);
        this.dataStore = new DataAccessFacade();
        // Loaded before setupHistoryList, which builds the adapter from it.
        this.history = this.dataStore.getAllThreatApps();
        setupHistoryList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Job job = this.job;
        if (job == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
            job = null;
        }
        // Cancelling stops any coroutine still running in this scope once the screen is destroyed.
        job.cancel(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // The toolbar up arrow is routed to the back dispatcher, and the super result is still
        // returned.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
