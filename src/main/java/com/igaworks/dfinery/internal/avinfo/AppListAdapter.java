/*
 * Feeds a RecyclerView with a list of apps that can collapse to its first two entries plus a
 * toggle row, or expand to every entry plus that row. The expanded flag is read by getItemCount,
 * getItemViewType and onBindViewHolder and flipped by onMoreClicked, so it decides both the row
 * count and which position holds the toggle. App rows show icon, name and an optional description,
 * and tapping a launchable row starts that app. Adding items does not notify the RecyclerView, so
 * callers must refresh it themselves.
 */
package com.igaworks.dfinery.internal.avinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.interoperation.avinfowebview.ViewType;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts false, so the list opens collapsed; onMoreClicked toggles it.
     */
    public boolean expanded;
    public final Context context;
    public List<AvInfoItem> items;

    public AppListAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        items = new ArrayList<AvInfoItem>();
    }

    /**
     * Adds an item with no description (mask 8 forces desc to null) and returns the list's add
     * result, or null when items is null.
     */
    public final Boolean addItem(Drawable appIcon, String packageName,
                                 String appName) {
        List<AvInfoItem> list = items;
        if (list != null) {
            return list.add(new AvInfoItem(appName, packageName, appIcon, null, 8, null));
        } else {
            return null;
        }
    }

    public final Boolean addItemWithDesc(Drawable appIcon, String packageName,
                                         String appName, String appDesc) {
        List<AvInfoItem> list = items;
        if (list != null) {
            return list.add(new AvInfoItem(appName, packageName, appIcon, appDesc));
        } else {
            return null;
        }

    }

    // Collapsed: at most two apps plus the "more" row; expanded: all apps plus the "more" row
    @Override
    public int getItemCount() {
        // Worked counts: collapsed with 5 items gives 3 rows (two apps and the toggle), collapsed
        // with 2 items gives 2 rows and no toggle, expanded with 5 items gives 6 rows with the
        // toggle last.
        if (items != null) {
            return expanded ? items.size() + 1 :
                (items.size() > 2 ? 3 :
                    items.size());
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // The toggle sits at position 2 when collapsed with more than two items, and at
            // position items.size() when expanded; every other position is an app row. For
            // example, expanded with 4 items, position 4 is the toggle.
            return !expanded && items.size() > 2 && position == 2 ? ViewType.EXPANDABLE_VIEW.getValue() :
                expanded && items.size() == position ? ViewType.EXPANDABLE_VIEW.getValue() :
                    ViewType.CLIENT_VIEW.getValue();
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Position maps straight to the item index because app rows always come before the toggle
        // row; any holder that is not an AppViewHolder is treated as the toggle row.
        if (holder instanceof AppViewHolder) {
            if (items != null) {
                ((AppViewHolder) holder).bind(items.get(position));
            }
        } else {
            MoreViewHolder moreHolder = (MoreViewHolder) holder;
            // The label is set from the current expanded state on every bind, so a recycled toggle
            // row shows the right text, and the click listener is reattached each time.
            if (expanded) {
                moreHolder.getMoreText().setText(ContextCompat.getString(context, R.string.NONE_CHECK_BTN02));
            } else {
                moreHolder.getMoreText().setText(ContextCompat.getString(context, R.string.NONE_CHECK_BTN01));
            }
            moreHolder.getMoreText().setOnClickListener(view -> onMoreClicked(this, moreHolder, view));
        }

    }

    /**
     * Relabels the toggle at once, then calls notifyDataSetChanged because both the row count and
     * the toggle's position change; the rebind then sets the same label again.
     */
    public static final void onMoreClicked(AppListAdapter adapter, MoreViewHolder holder, View view) {
        adapter.expanded = !adapter.expanded;
        TextView moreText = holder.getMoreText();
        String label = adapter.expanded ? ContextCompat.getString(moreText.getContext(), R.string.NONE_CHECK_BTN02) :
            ContextCompat.getString(moreText.getContext(), R.string.NONE_CHECK_BTN01);
        moreText.setText(label);
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Any view type other than the app row, including -1, gets the toggle-row layout.
        if (viewType == ViewType.CLIENT_VIEW.getValue()) {
            View view = LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
            Intrinsics.checkNotNull(view);
            return new AppViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.app_more_item, parent, false);
            Intrinsics.checkNotNull(view);
            return new MoreViewHolder(view);
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {

        public final TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.more);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            moreText = (TextView) view;
        }

        public final TextView getMoreText() {
            return moreText;
        }
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView icon;
        public final TextView packageNameView;
        public final ImageView executeButton;
        public final TextView descView;

        public AppViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.itemView = itemView;
            View view = itemView.findViewById(R.id.ivAppIcon);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            icon = (ImageView) view;
            view = itemView.findViewById(R.id.tvAppPackageName);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            packageNameView = (TextView) view;
            view = itemView.findViewById(R.id.ivExecuteApp);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            executeButton = (ImageView) view;
            view = itemView.findViewById(R.id.tvAppDesc);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            descView = (TextView) view;
        }

        public final void bind(AvInfoItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            // A null package name becomes the empty string, so isLaunchable and launchApp always
            // receive a non-null value.
            String packageName = String.valueOf(item.getPackageName() != null ? item.getPackageName() : "");
            String appName = item.getAppName() != null ? item.getAppName() : "";
            icon.setImageDrawable(item.getAppIcon());
            // This view shows the app name, not the package name.
            packageNameView.setText(appName);
            if (item.getDesc() != null) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(item.getDesc());
            } else {
                descView.setVisibility(View.GONE);
            }
            if (isLaunchable(packageName)) {
                // A row recycled from a non-launchable item keeps its button GONE, so it gets the
                // default background; nothing here makes the button visible again.
                if (executeButton.getVisibility() != View.VISIBLE) {
                    itemView.setBackgroundResource(R.drawable.shape_appitem_default);
                }

                itemView.setOnClickListener((view) -> {
                    launchApp(AppViewHolder.this, packageName, view);
                });

            } else {
                if (executeButton.getVisibility() != View.GONE) {
                    executeButton.setVisibility(View.GONE);
                }
                // Clearing both listeners keeps a recycled row from launching the app it showed
                // before.
                itemView.setOnTouchListener(null);
                itemView.setOnClickListener(null);
            }

        }

        // Launchable unless it is this app itself or the package name contains '-'
        private final boolean isLaunchable(String packageName) {
            boolean result = false;
            String str = itemView.getContext().getPackageName();
            Intrinsics.checkNotNullExpressionValue(str, "getPackageName(...)");
            // contentEquals compares the text of both names, so the row for this app itself is
            // never launchable.
            if (!packageName.contentEquals(str)) {
                result = true;
            }

            // A package containing '-' is rejected even when it differs from this app's package;
            // the check is case-sensitive.
            return result && !StringsKt.contains(packageName, "-", false);
        }

        public static final void launchApp(AppViewHolder holder, String packageName,
                                           View view) {
            try {
                // A package without a launcher activity yields a null intent and nothing happens;
                // any exception while starting it is swallowed, so a failed launch gives no
                // feedback.
                Intent launchIntent = holder.itemView.getContext().getPackageManager()
                    .getLaunchIntentForPackage(packageName);

                if (launchIntent != null) {
                    holder.itemView.getContext().startActivity(launchIntent);
                }

            } catch (Exception e) {
            }

        }
    }
}
