/*
 * Shows a list of permission rows in a RecyclerView, built from three parallel arrays of resource
 * IDs for titles, descriptions and icons. The constructor picks the full or the legacy set by
 * Android version. getItemCount and getItemViewType read the icon array, where negative entries
 * mark header, footer or divider rows and non-negative entries are drawable IDs.
 * onCreateViewHolder inflates a layout for each view type, and onBindViewHolder fills it from the
 * same position in the title and description arrays, so the three current arrays must stay the
 * same length and in the same order.
 */
package com.igaworks.dfinery.internal.permission;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;

/**
 * Each item is a position in the current arrays; the adapter keeps no other list of items.
 */
public class PermissionListAdapter extends RecyclerView.Adapter {

    /* Resource IDs - String */
    /**
     * Full (Android 9.0 or higher)
     */
    public final int[] titleIdsFull = {
            -99, // header row
            R.string.DMOS_USE_TXT08,
            R.string.DMOS_USE_TXT07,
            R.string.DMOS_USE_TXT17,
            R.string.DMOS_USE_TXT12,
            R.string.DMOS_USE_TXT14,
            R.string.DMOS_USE_TXT10,
            R.string.DMOS_USE_TXT16,
    };

    /**
     * Legacy (Android 8.1 or lower)
     */
    public final int[] titleIdsLegacy = {
            -99, // header row
            R.string.DMOS_USE_TXT08,
            R.string.DMOS_USE_TXT07,
            R.string.DMOS_USE_TXT17,
            R.string.DMOS_USE_TXT12,
            R.string.DMOS_USE_TXT14,
            R.string.DMOS_USE_TXT10,
    };

    /* Resource IDs */

    /**
     * Full (Android 9.0 or higher)
     */
    public final int[] descriptionIdsFull = {
            -99, // header row
            R.string.DMOS_USE_DES08,
            R.string.DMOS_USE_DES07,
            R.string.DMOS_USE_DES17,
            R.string.DMOS_USE_DES12,
            R.string.DMOS_USE_DES14,
            R.string.DMOS_USE_DES10,
            R.string.DMOS_USE_DES16,
    };

    /**
     * Legacy (Android 8.1 or lower)
     */
    public final int[] descriptionIdsLegacy = {
            -99, // header row
            R.string.DMOS_USE_DES08,
            R.string.DMOS_USE_DES07,
            R.string.DMOS_USE_DES17,
            R.string.DMOS_USE_DES12,
            R.string.DMOS_USE_DES14,
            R.string.DMOS_USE_DES10,
    };

    /* Resource IDs */

    /**
     * Full (Android 9.0 or higher)
     */
    public final int[] iconIdsFull = {
            -99, // header row
            R.drawable.icon_permission_strg,
            R.drawable.icon_permission_notiac,
            R.drawable.icon_permission_cmr,
            R.drawable.icon_permission_phone,
            R.drawable.icon_permission_cnts,
            R.drawable.icon_permission_usg,
            R.drawable.icon_permission_uda,
    };

    /**
     * Legacy (Android 8.1 or lower)
     */
    public final int[] iconIdsLegacy = {
            -99, // header row
            R.drawable.icon_permission_strg,
            R.drawable.icon_permission_notiac,
            R.drawable.icon_permission_cmr,
            R.drawable.icon_permission_phone,
            R.drawable.icon_permission_cnts,
            R.drawable.icon_permission_usg,
    };

    /**
     * These point at either the full or the legacy arrays; all three are read together by
     * position, so they are always set as a group.
     */
    public int[] currentTitleIds;
    public int[] currentDescriptionIds;
    public int[] currentIconIds;

    public PermissionListAdapter() {
        // Build.VERSION_CODES.P is API 28. Below it the legacy set of 7 items (header plus 6 rows)
        // is used; otherwise the full set of 8 items is used, which adds the DMOS_USE_TXT16 row
        // with icon_permission_uda.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            selectLegacyItems();
        } else {
            selectFullItems();
        }
    }

    /**
     * Only reassigns the three fields; it does not notify the RecyclerView of the change itself.
     */
    public final void selectFullItems() {
        currentTitleIds = titleIdsFull;
        currentDescriptionIds = descriptionIdsFull;
        currentIconIds = iconIdsFull;
    }

    /**
     * Same as selectFullItems, but with the shorter legacy arrays.
     */
    public final void selectLegacyItems() {
        currentTitleIds = titleIdsLegacy;
        currentDescriptionIds = descriptionIdsLegacy;
        currentIconIds = iconIdsLegacy;
    }

    @Override
    public int getItemCount() {
        // The icon array's length is the row count, and with no arrays selected the list is empty.
        return (currentIconIds != null) ? currentIconIds.length : 0;
    }

    /**
     * Maps each icon entry to a view type: -99 gives 3 (header), -88 gives 4 (footer), any other
     * negative gives 1 (divider), and a drawable ID gives 0. Position 0 of both shown sets is -99,
     * so the first row is the header.
     */
    @Override
    public int getItemViewType(int position) {
        if (currentIconIds != null) {
            int iconId = currentIconIds[position];
            // Negative entries are markers rather than resource IDs
            if (iconId < 0) {
                switch (iconId) {
                    case -99:
                        return 3;
                    case -88:
                        return 4;
                    default:
                        return 1;
                }
            }
            // A non-negative entry is treated as a drawable ID for a normal permission row.
            return 0;
        } else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Types 0, 4 and 1 read the title array at the same position. Type 3 headers get no
        // binding, so their -99 entries are never passed to setText.
        if (viewHolder.getItemViewType() == 0) {
            PermissionViewHolder holder = (PermissionViewHolder) viewHolder;
            holder.icon.setImageResource(currentIconIds[position]);
            holder.title.setText(currentTitleIds[position]);
            holder.description.setText(currentDescriptionIds[position]);
        } else if (viewHolder.getItemViewType() == 4) {
            FooterViewHolder holder = (FooterViewHolder)viewHolder;

            // For a footer, the title array holds the label's string resource at the position of
            // the -88 marker.
            holder.label.setText(currentTitleIds[position]);
        } else if (viewHolder.getItemViewType() != 3) {
            DividerViewHolder holder = (DividerViewHolder) viewHolder;
            // Keeps the -99 marker from reaching setText, which expects a string resource ID.
            if (currentTitleIds[position] != -99)
                holder.title.setText(currentTitleIds[position]);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view types here must match those returned by getItemViewType; type 0 and any unknown
        // type fall to the default branch and get a permission row.
        switch (viewType) {
            case 1:
                return new DividerViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_divider, parent, false));

            case 3:
                return new HeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_header, parent, false));

            case 4:
                return new FooterViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_footer, parent, false));

            default:
                return new PermissionViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_recycler, parent, false));
        }
    }

    /**
     * Holds the icon, title and description views of one permission row inflated from
     * item_permission_recycler.
     */
    public static final class PermissionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;

        public PermissionViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.text_icon);
            title = itemView.findViewById(R.id.text_title);
            description = itemView.findViewById(R.id.text_des);
        }
    }

    /**
     * The header layout is static, so this holder keeps no view references.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public DividerViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_title);
        }
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public FooterViewHolder(View itemView)
        {
            super(itemView);
            // The footer layout uses the text_title ID for its label.
            label = itemView.findViewById(R.id.text_title);
        }
    }
}
