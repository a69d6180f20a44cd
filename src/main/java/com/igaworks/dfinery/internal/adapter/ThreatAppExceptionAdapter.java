/*
 * Lists apps registered as exceptions, each row showing the app's icon and a formatted name plus
 * an unlock control that reports the tapped position to a listener. The item list starts as null
 * and is only set by setItems. setItems stores the caller's list itself and does not notify the
 * view, and until it is called the adapter reports no rows.
 */
package com.igaworks.dfinery.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.listener.ExceptionUnlockListener;
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;

import java.util.ArrayList;

/**
 * 예외 처리 RecyclerView Adapter
 */
public final class ThreatAppExceptionAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Null until setItems is called; getItemCount treats null as an empty list.
     */
    public ArrayList<ThreatAppDetailItem> items;
    /**
     * Passed to each holder when it is created; it may be null, which disables unlock taps.
     */
    public ExceptionUnlockListener listener;

    public ThreatAppExceptionAdapter(Context context){
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     *   RecyclerView 에 표시할 전체 Item 을 업데이트한다
     */
    public final void setItems(ArrayList<ThreatAppDetailItem> listData) {
        Intrinsics.checkNotNullParameter(listData, "listData");
        // Stores the reference, so the adapter sees later changes the caller makes to the same
        // list.
        this.items = listData;
    }

    public final void setListener(ExceptionUnlockListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means RecyclerView binds no rows before setItems has been
        // called.
        if(items == null)
            return 0;

        Integer size = items != null ? items.size() : null;
        Intrinsics.checkNotNull(size);
        return size;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        ExceptionViewHolder exceptionViewHolder = (ExceptionViewHolder) holder;
        // A null list or a null entry passes null as the package name to the icon lookup and null
        // as the app name to the title format.
        exceptionViewHolder.getIcon().setImageDrawable(PackageUtil.getAppIconOrDefault(context, items != null && items.get(position) != null ? items.get(position).getPkgName() : null));
        exceptionViewHolder.getTitle().setText(String.format(this.context.getString(R.string.THRTAPP_DES_TXT01), items != null && items.get(position) != null ? items.get(position).getAppName() : null));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_threat_app_exception, parent, false);
        Intrinsics.checkNotNull(view);
        // Holders keep the listener set at this point, so a listener set later reaches only
        // holders created afterwards.
        return new ExceptionViewHolder(view, listener);
    }

    public static final class ExceptionViewHolder extends RecyclerView.ViewHolder{
        public final ImageView icon;
        public final TextView title;
        public final LinearLayout unlockButton;

        public ExceptionViewHolder(View itemView, ExceptionUnlockListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.text_icon);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.icon = (ImageView)view;
            view = itemView.findViewById(R.id.text_title);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.title = (TextView)view;
            view = itemView.findViewById(R.id.exception_unlock);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.unlockButton = (LinearLayout) view;

            // Unlock taps report the holder's current adapter position; -1 means the holder is
            // unbound and the tap is dropped, as is any tap made while no listener is set.
            unlockButton.setOnClickListener((v) -> {
                int position = this.getAdapterPosition();
                if (position != -1 && listener != null) {
                    Intrinsics.checkNotNull(v);
                    listener.onUnlockClick(v, position);
                }
            });
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getTitle() {
            return this.title;
        }
    }
}
