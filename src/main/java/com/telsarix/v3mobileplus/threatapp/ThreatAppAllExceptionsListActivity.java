/*
 * Lists the apps that ThreatAppManager returns for getItemsByCategory(true), grouped in an
 * ExpandableListView with every group expanded, or shows an empty-text view when there are none.
 * The adapter sends unlock taps back through onUnlockClick, which reloads the items from the
 * manager, shows a toast and slides the tapped row; when the animation ends it picks list or empty
 * view and refreshes the adapter. The itemsRemoved flag set there is read by finish(), which then
 * returns result code 111. The view and adapter fields must be assigned before their getters are
 * used, since the getters throw when unset.
 */
package com.telsarix.v3mobileplus.threatapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.adapter.ExceptionListAdapter;
import com.igaworks.dfinery.internal.listener.ExceptionUnlockListener;
import com.igaworks.dfinery.internal.logging.ActivityCompatHelper;

public final class ThreatAppAllExceptionsListActivity extends AppCompatActivity implements ExceptionUnlockListener {
    public ExceptionListAdapter adapter;
    public TextView emptyView;
    /**
     * Set on the first unlock tap and never cleared, so one tap is enough for finish() to report a
     * change.
     */
    public boolean itemsRemoved;
    public ExpandableListView listView;

    /**
     * Needs the layout already set, because it looks up the toolbar view; the up arrow enabled
     * here is handled in onOptionsItemSelected.
     */
    private final void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0.0f);
            supportActionBar.setTitle(getString(R.string.EXCP_LIST_TTL01));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void slideOutView(View view, Animation.AnimationListener animationListener) {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.item_touch_slide_in_from_left);
        Intrinsics.checkNotNullExpressionValue(loadAnimation, "loadAnimation(...)");
        loadAnimation.setAnimationListener(animationListener);
        // getPositionForView gives the row's flat adapter position, but getChildAt counts only
        // visible children, so the first visible position is subtracted: flat position 12 with 9
        // first visible gives child 3. The view must be a row currently on screen.
        int positionForView = getListView().getPositionForView(view);
        getListView().getChildAt(positionForView - getListView().getFirstVisiblePosition()).startAnimation(loadAnimation);
    }

    /**
     * Throws an uninitialized-property exception when no adapter has been set; the return null is
     * never reached.
     */
    public final ExceptionListAdapter getAdapter() {
        ExceptionListAdapter exceptionListAdapter = this.adapter;
        if (exceptionListAdapter != null) {
            return exceptionListAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
        return null;
    }

    public final TextView getEmptyView() {
        TextView textView = this.emptyView;
        if (textView != null) {
            return textView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mEmptyView");
        return null;
    }

    public final ExpandableListView getListView() {
        ExpandableListView expandableListView = this.listView;
        if (expandableListView != null) {
            return expandableListView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mListView");
        return null;
    }

    @Override
    public void onUnlockClick(View view, int position) {
        // Raised before anything else, so finish() reports a change even if the activity closes
        // during the animation.
        Intrinsics.checkNotNullParameter(view, "view");
        this.itemsRemoved = true;
        getAdapter().setItems(ThreatAppManager.INSTANCE.getItemsByCategory(true));
        Toast.makeText(this, R.string.EXCP_LIST_TOAST01, Toast.LENGTH_LONG).show();
        slideOutView(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Show the empty view once no excepted apps remain
                if (!ThreatAppManager.INSTANCE.getItemsByCategory(true).isEmpty()) {
                    ThreatAppAllExceptionsListActivity.this.getEmptyView().setVisibility(View.GONE);
                    ThreatAppAllExceptionsListActivity.this.getListView().setVisibility(View.VISIBLE);
                } else {
                    ThreatAppAllExceptionsListActivity.this.getEmptyView().setVisibility(View.VISIBLE);
                    ThreatAppAllExceptionsListActivity.this.getListView().setVisibility(View.GONE);
                }
                // The adapter is notified only here, after the animation, so the tapped row
                // finishes sliding before rows are rebound.
                ThreatAppAllExceptionsListActivity.this.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public void finish() {
        // Tell the caller that the exception list changed
        if (this.itemsRemoved) {
            // setResult has to come before super.finish() for the code to reach the caller;
            // without a tap the default canceled result is delivered.
            setResult(111);
        }
        super.finish();
        new ActivityCompatHelper().overrideTransition(this, 1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        new ActivityCompatHelper().overrideTransition(this, 0);
        setContentView(R.layout.activity_threatapp_exception_all);
        initToolbar();
        // The views are bound before the emptiness check because both branches below use their
        // getters.
        setListView((ExpandableListView) findViewById(R.id.exception_list));
        setEmptyView((TextView) findViewById(R.id.text_empty));
        ThreatAppManager instance = ThreatAppManager.INSTANCE;
        // In the empty case the method returns without creating an adapter or registering the
        // unlock listener, so getAdapter must not be called in this state.
        if (instance.getItemsByCategory(true).isEmpty()) {
            getEmptyView().setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
            return;
        }
        setAdapter(new ExceptionListAdapter(this, instance.getItemsByCategory(true)));
        // Registers this activity so that unlock taps in the adapter arrive at onUnlockClick.
        getAdapter().setExceptionUnlockListener(this);
        getListView().setAdapter(getAdapter());
        int groupCount = getAdapter().getGroupCount();
        // Expands every group so that all apps show without tapping group headers.
        for (int i = 0; i < groupCount; i++) {
            getListView().expandGroup(i);
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // With default back handling the activity finishes, so the up arrow also goes through
        // finish() and its result code.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void setAdapter(ExceptionListAdapter exceptionListAdapter) {
        // Each setter rejects null with an exception, so a field once set can no longer become
        // null.
        Intrinsics.checkNotNullParameter(exceptionListAdapter, "<set-?>");
        this.adapter = exceptionListAdapter;
    }

    public final void setEmptyView(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        this.emptyView = textView;
    }

    public final void setListView(ExpandableListView expandableListView) {
        Intrinsics.checkNotNullParameter(expandableListView, "<set-?>");
        this.listView = expandableListView;
    }
}
