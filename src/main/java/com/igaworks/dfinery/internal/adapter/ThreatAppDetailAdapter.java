/*
 * Binds a list of threat app detail items to rows that show an icon, a formatted title and an
 * optional severity label. Row taps and delete taps go to a listener, identified by adapter
 * position. An item with an empty path stands for an installed package and any other item stands
 * for an APK file, and the two cases take their icon and title from different sources. setItems
 * copies the given entries into the adapter's own list. View holders capture the listener when
 * they are created, so setListener only affects holders created after it.
 */
package com.igaworks.dfinery.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.listener.ThreatAppDetailListener;
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;

import java.io.File;
import java.util.ArrayList;

public final class ThreatAppDetailAdapter extends RecyclerView.Adapter {
    /**
     * Used to resolve strings, colors and app icons during binding; inflation uses the parent's
     * context instead.
     */
    public final Context context;
    /**
     * Owned by the adapter and created empty in the constructor; setItems refills this same list
     * in place rather than replacing it.
     */
    public ArrayList<ThreatAppDetailItem> items;
    /**
     * Handed to each view holder in onCreateViewHolder; it may be null, in which case the holders
     * ignore taps.
     */
    public ThreatAppDetailListener listener;

    public ThreatAppDetailAdapter(Context context){
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        items = new ArrayList<>();

    }

    /**
     *  RecyclerView 에 표시할 전체 Item 을 업데이트한다
     */
    public final void setItems(ArrayList<ThreatAppDetailItem> listData){
        Intrinsics.checkNotNullParameter(listData, "listData");
        // Clearing and then adding copies the entries into the adapter's own list, so later
        // changes to the caller's list do not appear here; an empty listData leaves no rows.
        this.items.clear();
        this.items.addAll(listData);
    }

    public final void setListener(ThreatAppDetailListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        // An empty path marks an installed app: the icon is looked up by its package name and the
        // title is formatted with its app name.
        if(items.get(position).getPath().length() == 0){
            detailViewHolder.getIcon().setImageDrawable(PackageUtil.getAppIconOrDefault(context, items.get(position).getPkgName()));
            detailViewHolder.getTitle().setText(String.format(context.getString(R.string.THRTAPP_DES_TXT01), items.get(position).getAppName()));
        }
        // Apk 파일
        else{
            // APK items use a fixed APK icon. The title uses the file's name only while the file
            // exists and gets an empty string otherwise; for example, a path ending in
            // /Download/x.apk gives x.apk.
            detailViewHolder.getIcon().setImageResource(R.drawable.icon_icon_apk_46);
            File file = new File(items.get(position).getPath());

            String apkName = "";
            if(file.exists()){
                apkName = file.getName();
            }
            detailViewHolder.getTitle().setText(String.format(context.getString(R.string.THRTAPP_DES_TXT01), apkName));
        }

        // 예외 등록 중인 앱 내 등급 설정
        if(items.get(position).getSeverity() == 0){
            detailViewHolder.getSeverity().setVisibility(View.GONE);
        }
        else{
            detailViewHolder.getSeverity().setVisibility(View.VISIBLE);

            String severity = "";
            // Higher values map to lower-numbered description strings: 3 uses DES01, 2 uses DES02
            // and 1 uses DES03. A nonzero value outside 1..3 leaves the label visible with empty
            // text.
            switch(items.get(position).getSeverity()) {
                case 1:
                    severity = context.getResources().getString(R.string.THRTAPP_EXCP_DES03);
                    break;
                case 2:
                    severity = context.getResources().getString(R.string.THRTAPP_EXCP_DES02);
                    break;
                case 3:
                    severity = context.getResources().getString(R.string.THRTAPP_EXCP_DES01);
                    break;
            }
            detailViewHolder.getSeverity().setText(severity);

            int color;
            // Colors follow the same 1..3 mapping, and any other nonzero value falls through to
            // the default color K.
            switch(items.get(position).getSeverity()) {
                case 1:
                    color = ContextCompat.getColor(context, R.color.E8);
                    break;
                case 2:
                    color = ContextCompat.getColor(context, R.color.F8A);
                    break;
                case 3:
                    color = ContextCompat.getColor(context, R.color.F0);
                    break;
                default:
                    color = ContextCompat.getColor(context, R.color.K);
                    break;
            }

            detailViewHolder.getSeverity().setTextColor(color);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_threat_app_detail, parent, false);
        Intrinsics.checkNotNull(view);
        // The holder keeps whatever listener is set at this moment.
        return new DetailViewHolder(view, listener);
    }


    /**
     * Holds the row's views and wires both the row background and the delete button to the
     * listener.
     */
    public static final class DetailViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView title;
        public final Button deleteButton;
        public final View background;
        public final TextView severity;

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getTitle(){
            return this.title;
        }

        public final TextView getSeverity(){
            return this.severity;
        }

        public DetailViewHolder(View itemView, ThreatAppDetailListener listener) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View view = itemView.findViewById(R.id.text_icon);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.icon = (ImageView)view;
            view = itemView.findViewById(R.id.text_title);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.title = (TextView)view;
            view = itemView.findViewById(R.id.delete);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.deleteButton = (Button) view;
            view = itemView.findViewById(R.id.text_severity);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.severity = (TextView) view;
            view = itemView.findViewById(R.id.bg_exception);
            Intrinsics.checkNotNullExpressionValue(view, "findViewById(...)");
            this.background = view;
            // A tap on the background reports the holder's current adapter position; -1 means the
            // holder is not bound to an item, so that tap is dropped, as is any tap made while no
            // listener is set.
            background.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View it) {
                    if (DetailViewHolder.this.getAdapterPosition() != -1 && listener != null) {
                        Intrinsics.checkNotNull(it);
                        listener.onItemClick(it, DetailViewHolder.this.getAdapterPosition());
                    }

                }
            }));
            // Delete taps follow the same rule, reading the position once so that the value
            // checked is the value reported.
            this.deleteButton.setOnClickListener((new View.OnClickListener() {
                public final void onClick(View it) {
                    int position = DetailViewHolder.this.getAdapterPosition();
                    if (position != -1 && listener != null) {
                        Intrinsics.checkNotNull(it);
                        listener.onDeleteClick(it, position);
                    }

                }
            }));
        }
    }
}
