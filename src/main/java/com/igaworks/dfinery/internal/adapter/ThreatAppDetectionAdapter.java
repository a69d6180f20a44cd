/*
 * Shows detected threat app categories, each row holding an icon resource, a title and an optional
 * count badge. Row taps are reported to a listener by adapter position. The constructor and
 * setItems both keep the caller's list itself rather than a copy, and setItems also triggers a
 * full rebind. The first and last rows get their own top and bottom ripple backgrounds.
 */
package com.igaworks.dfinery.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.listener.ThreatAppDetectionListener;
import com.igaworks.dfinery.internal.threat.ThreatAppItem;

import java.util.ArrayList;

/**
 * 탐지된 위험앱 Adapter
 */
public final class ThreatAppDetectionAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Shared with the caller, not copied, so edits the caller makes to this list change what the
     * adapter binds.
     */
    public ArrayList<ThreatAppItem> items;
    public ThreatAppDetectionListener listener;

    public ThreatAppDetectionAdapter(Context context, ArrayList<ThreatAppItem> list){
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(list, "list");
        this.context = context;
        this.items = list;
    }

    public final void setItems(ArrayList<ThreatAppItem> list){
        Intrinsics.checkNotNullParameter(list, "list");
        // notifyDataSetChanged rebinds every visible row, since no per-item changes are worked
        // out.
        this.items = list;
        this.notifyDataSetChanged();
    }

    public final void setListener(ThreatAppDetectionListener listener){
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        DetectionViewHolder detectionViewHolder = (DetectionViewHolder) holder;
        detectionViewHolder.getIcon().setImageDrawable(
                ContextCompat.getDrawable(context, items.get(position).getIconRes()));
        detectionViewHolder.getTitle().setText(items.get(position).getTitle());
        // A count of 0 hides the badge; any other count is formatted into the badge string and
        // shown.
        if (items.get(position).getCount() == 0) {
            detectionViewHolder.getCount().setVisibility(View.GONE);
        } else {
            detectionViewHolder.getCount().setVisibility(View.VISIBLE);
            detectionViewHolder.getCount().setText(String.format(context.getString(R.string.THRTAPP_LIST_BADGE01), items.get(position).getCount()));
            // Counts up to 9 use frame_81 and larger counts use frame_82, so 7 gives frame_81 and
            // 12 gives frame_82.
            if (items.get(position).getCount() <= 9) {
                detectionViewHolder.getCount().setBackgroundResource(R.drawable.frame_81);
            } else {
                detectionViewHolder.getCount().setBackgroundResource(R.drawable.frame_82);
            }
        }
        // Position 0 gets the top ripple background and the last position gets the bottom one.
        // With a single item, only the top background is applied, because the first branch matches
        // before the second is checked.
        if (position == 0) {
            detectionViewHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_custom_top_button));
        } else if (position == items.size() - 1) {
            detectionViewHolder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.ripple_custom_bottom_button));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflates with the adapter's context rather than the parent's; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_threat_app_detection, parent, false);
        Intrinsics.checkNotNull(view);
        // The listener is captured here, so setListener only reaches holders created after it is
        // called.
        return new DetectionViewHolder(view, listener);
    }

    public static final class DetectionViewHolder extends RecyclerView.ViewHolder{

        public final ImageView icon;
        public final TextView title;
        public final TextView count;
        public final ConstraintLayout layout;

        public DetectionViewHolder(View itemView, ThreatAppDetectionListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.text_icon);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.icon = (ImageView)view;
            view =itemView.findViewById(R.id.text_title);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.title = (TextView)view;
            view = itemView.findViewById(R.id.text_count);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.count = (TextView)view;
            view = itemView.findViewById(R.id.threat_app_item_layout);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.layout = (ConstraintLayout) view;

            // The whole row layout is the tap target. A position of -1 means the holder is no
            // longer bound, and those taps, like taps made while no listener is set, are ignored.
            layout.setOnClickListener((v) -> {
                int position = this.getAdapterPosition();
                if (position != -1 && listener != null) {
                    Intrinsics.checkNotNull(v);
                    listener.onItemClick(v, position);
                }
            });
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final TextView getCount() {
            return this.count;
        }
    }
}
