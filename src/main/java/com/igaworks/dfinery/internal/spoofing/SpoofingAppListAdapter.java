/*
 * Recycler adapter that lists threat apps. Each row shows the app's name, install time, package
 * name and icon, with a delete button that starts an uninstall of that package. Rows come from one
 * of two sources: when a slash-separated id string was given, row n loads the ThreatAppData whose
 * id is the nth part, through DataAccessFacade; otherwise row n is items.get(n). The row count
 * always follows items, so in id mode the list and the id parts must line up. Rows whose app is
 * marked removed show a greyed, disabled button.
 */
package com.igaworks.dfinery.internal.spoofing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.database.entity.ThreatAppData;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;

import java.util.List;

public class SpoofingAppListAdapter extends RecyclerView.Adapter {
    public List<ThreatAppData> items;
    public Context context;
    public SpoofingManager spoofingManager;
    public DataAccessFacade dataAccess;
    /**
     * Null when no id string was given. Splitting on "/" turns "12/34" into {"12","34"}, so row 1
     * loads id 34. Each part must parse as a long when its row is bound or clicked.
     */
    public String[] appIds;
    public SpoofingAppListAdapter(Context context, List<ThreatAppData> items, String appIds) {
        this.context = context;
        dataAccess = new DataAccessFacade();
        spoofingManager = SpoofingManager.getInstance();
        this.items = items;
        if (appIds != null)
            this.appIds = appIds.split("/");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spoofing_app_list_recycler, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder AppViewHolder = (AppViewHolder) holder;
        bindItem(AppViewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. So whenever bindItem runs, items is non-null and its size()
        // call for the divider is reachable.
        return items != null ? items.size() : 0;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public TextView installDate;
        public TextView installPackageName;
        public ImageView icon;
        public Button deleteButton;
        public View divider;
        private CharSequence defaultDeleteText;
        private ColorStateList defaultDeleteTextColors;
        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            appName = itemView.findViewById(R.id.spoof_app_name);
            installDate = itemView.findViewById(R.id.install_date);
            installPackageName = itemView.findViewById(R.id.install_package_name);
            deleteButton = itemView.findViewById(R.id.spoof_app_delete);
            // The layout's original label and colours are captured here so bindItem can restore
            // the enabled look on a recycled holder that was greyed out for a removed app.
            defaultDeleteText = deleteButton.getText();
            defaultDeleteTextColors = deleteButton.getTextColors();
            icon = itemView.findViewById(R.id.spoof_app_icon);
            divider = itemView.findViewById(R.id.spoofing_app_divider);
            deleteButton.setOnClickListener(this::onDeleteClick);
        }

        public final void onDeleteClick(View view) {
            // NO_POSITION means the holder is not currently tied to an adapter position, for
            // example while a row is being removed, so the click is ignored.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // Uses the same source rule as bindItem, so the uninstalled package matches the
                // row that was tapped. getName() is what PackageUtil receives as the package.
                ThreatAppData data = (appIds != null && appIds.length > 0)
                        ? dataAccess.getThreatAppById(Long.parseLong(appIds[pos])) : items.get(pos);
                if (data != null)
                    PackageUtil.uninstallApp(context, data.getName());
            }
        }
    }

    public void bindItem(AppViewHolder holder, int position) {
        holder.deleteButton.setClickable(true);
        holder.deleteButton.setEnabled(true);
        holder.deleteButton.setTextColor(holder.defaultDeleteTextColors);
        holder.deleteButton.setText(holder.defaultDeleteText);
        if (appIds != null && appIds.length > 0) {
            ThreatAppData data = dataAccess.getThreatAppById(Long.parseLong(appIds[position]));

            if (data != null) {
                String time = DateUtil.format(data.getInstalledTime(), "yyyy-MM-dd aa hh:mm");
                holder.appName.setText(data.getAppName());
                holder.installDate.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT04), time));
                holder.installPackageName.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT05), data.getName()));
                holder.icon.setImageDrawable(PackageUtil.getAppIconOrDefault(context, data.getName()));

                // Both branches disable the delete button when isRemoveStatus() is set.
                if (data.isRemoveStatus()) {
                    holder.deleteButton.setClickable(false);
                    holder.deleteButton.setEnabled(false);
                    holder.deleteButton.setTextColor(Color.parseColor("#c6c6c6"));
                    holder.deleteButton.setText(context.getString(R.string.CALNUM_LIST_DES_BTN02));
                }
            }
        } else {
            // List mode reads getFirstInstalledTime, while id mode reads getInstalledTime.
            String time = DateUtil.format(items.get(position).getFirstInstalledTime(), "yyyy-MM-dd aa hh:mm");
            holder.appName.setText(items.get(position).getAppName());
            holder.installDate.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT04), time));
            holder.installPackageName.setText(String.format(context.getString(R.string.CALNUM_LIST_DES_TXT05), items.get(position).getName()));
            holder.icon.setImageDrawable(PackageUtil.getAppIconOrDefault(context, items.get(position).getName()));

            if (items.get(position).isRemoveStatus()) {
                // The disabled state is reset at the start of bindItem for recycled holders.
                holder.deleteButton.setClickable(false);
                holder.deleteButton.setEnabled(false);
                holder.deleteButton.setTextColor(Color.parseColor("#c6c6c6"));
                holder.deleteButton.setText(context.getString(R.string.CALNUM_LIST_DES_BTN02));
            }
        }


        // Hides the divider only on the row at the last index of items. The check uses the list
        // size even in id mode.
        if (items.size() - 1 == position)
            holder.divider.setVisibility(View.GONE);
    }
}
