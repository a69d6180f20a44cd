/*
 * Recycler adapter that lists past spoofing detections, one SpoofingData per row. bindItem picks
 * the icon, label and number layout by detect type, and shows a time for detections made today or
 * a date for earlier days. For non-100 types it also names the first flagged app from the item's
 * slash-separated app ids, looked up through DataAccessFacade, followed by a count of the
 * remaining ids. Tapping a row opens SpoofingDetailActivity, passing the item and its app ids as
 * extras.
 */
package com.igaworks.dfinery.internal.spoofing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.database.entity.SpoofingData;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.spoofing.SpoofingDetailActivity;
import com.telsarix.v3mobileplus.spoofing.SpoofingManager;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.storage.DataAccessFacade;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SpoofingHistoryAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<SpoofingData> items;
    public SpoofingManager spoofingManager;
    /**
     * Scratch field that every bind of a non-100 row overwrites, so it holds only the ids of the
     * row bound most recently.
     */
    public String currentAppIds;
    public DataAccessFacade dataAccess;


    public SpoofingHistoryAdapter(Context context, List<SpoofingData> items) {
        this.context = context;
        spoofingManager = SpoofingManager.getInstance();
        this.items = items;
        dataAccess = new DataAccessFacade();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spoofing_history_recycler, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryViewHolder HistoryViewHolder = (HistoryViewHolder) holder;
        bindItem(HistoryViewHolder, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView displayNumber;
        public TextView connectedNumber;
        public TextView appDesTitle;
        public ImageView appDesIcon;
        public TextView detectTime;
        public TextView itemType;
        public ImageView typeIcon;
        public ConstraintLayout container;
        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.text_icon);
            container = itemView.findViewById(R.id.cl_spoofing_list);
            displayNumber = itemView.findViewById(R.id.display_number);
            connectedNumber = itemView.findViewById(R.id.connected_number);
            appDesTitle = itemView.findViewById(R.id.app_des_title);
            appDesIcon = itemView.findViewById(R.id.app_des_icon);
            detectTime = itemView.findViewById(R.id.spoof_detect_time);
            itemType = itemView.findViewById(R.id.text_item_type);
            container.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                SpoofingData data = items.get(pos);
                // No NEW_TASK flag is added here, so the adapter's context should be an Activity.
                Intent intent = new Intent(context, SpoofingDetailActivity.class);
                intent.putExtra("spoofAppId", data.getAppId());
                intent.putExtra("spoofingData", data);
                context.startActivity(intent);
            }
        }
    }

    public void bindItem(HistoryViewHolder holder, int position) {
        if (items != null) {
            String displayId = "";
            String displayNumber = "";
            int type = items.get(position).getDetectType();

            // Type 100 has no app icon and formats getConnectedCallerId() raw; other types run both numbers through
            // spoofingManager.findContactName and swap which field is shown first.
            if (type == 100) {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_rcv_18));
                displayId = String.format(context.getString(R.string.CALNUM_LIST_TXT08), items.get(position).getConnectedCallerId());
                displayNumber = spoofingManager.findContactName(context, items.get(position).getDisplayCallerId());
                holder.itemType.setText(R.string.CALNUM_LIST_TXT07);
                holder.appDesIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_call_send_18));
                displayId = spoofingManager.findContactName(context, items.get(position).getDisplayCallerId());
                displayNumber = spoofingManager.findContactName(context, items.get(position).getConnectedCallerId());
                holder.itemType.setText(R.string.CALNUM_LIST_TXT06);
                holder.appDesIcon.setVisibility(View.VISIBLE);
            }

            holder.displayNumber.setText(displayId);
            holder.connectedNumber.setText(String.format(context.getString(R.string.CALNUM_LIST_TXT03), displayNumber));

            String time = DateUtil.format(items.get(position).getDetectTime(), "aa hh:mm");
            // yyyyMMdd strings read as numbers sort in calendar order. The comparison below is
            // therefore true for any earlier day and false for today or a later time, with both
            // dates taken in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            Date simpleDate = new Date(System.currentTimeMillis());
            Date detectDate = new Date(items.get(position).getDetectTime());
            // Detections from an earlier day show the date instead of the time
            if (Long.parseLong(formatter.format(simpleDate)) > Long.parseLong(formatter.format(detectDate))) {
                time = DateUtil.format(items.get(position).getDetectTime(), "yyyy-MM-dd");
            }

            holder.detectTime.setText(String.format(context.getString(R.string.CALNUM_LIST_DES03), time));

            if (type == 100) {
                holder.appDesTitle.setText(R.string.CALNUM_LIST_TXT09);
            } else {
                currentAppIds = items.get(position).getAppId();
                // null and "" both skip the lookup and end with an empty title.
                if (currentAppIds != null && !TextUtils.isEmpty(currentAppIds)) {
                    // split drops trailing empty parts, so "/" or "//" gives an empty array and an
                    // empty title. "/5" gives {"", "5"}: the empty first part leaves the name
                    // blank, but the row still counts one extra app.
                    String[] appIds = currentAppIds.split("/");
                    if (appIds.length > 0) {
                        String title = "";
                        if (!appIds[0].equals("")) {
                            // Each id part must parse as a long, or this bind throws.
                            if (dataAccess.getThreatAppById(Long.parseLong(appIds[0])) != null) {
                                title = dataAccess.getThreatAppById(Long.parseLong(appIds[0])).getAppName();
                            }
                        }

                        // Example: "3/7/9" shows app 3's name followed by CALNUM_LIST_TXT05
                        // formatted with 2, the number of other ids.
                        if (appIds.length == 1)
                            holder.appDesTitle.setText(title);
                        else
                            holder.appDesTitle.setText(title + " " + String.format(context.getString(R.string.CALNUM_LIST_TXT05), appIds.length - 1));

                        // Checked like the title code, so an unknown first id, or an empty first
                        // part, leaves no icon.
                        if (!appIds[0].equals("") && dataAccess.getThreatAppById(Long.parseLong(appIds[0])) != null) {
                            holder.appDesIcon.setImageDrawable(PackageUtil.getAppIconOrDefault(context, dataAccess.getThreatAppById(Long.parseLong(appIds[0])).getName()));
                        } else {
                            holder.appDesIcon.setImageDrawable(null);
                        }
                    } else {
                        holder.appDesTitle.setText("");
                    }
                } else {
                    holder.appDesTitle.setText("");
                }
            }
        }
    }
}
