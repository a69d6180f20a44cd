package com.igaworks.dfinery.internal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.dfinery.internal.listener.ExceptionUnlockListener;
import com.igaworks.dfinery.internal.logging.PackageUtil;
import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;
import com.telsarix.v3mobileplus.R;
import com.telsarix.v3mobileplus.threatapp.THREAT;
import com.telsarix.v3mobileplus.threatapp.ThreatAppManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The excepted apps of every category (ThreatAppManager.getItemsByCategory(true)): one group per
 * category, one child per app. Unlocking a child takes the app out of the exceptions and tells the
 * listener, which reloads the items.
 */
public final class ExceptionListAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final ArrayList<String> categories = new ArrayList<>();
    public final HashMap<String, ArrayList<ThreatAppDetailItem>> items = new HashMap<>();
    public ExceptionUnlockListener listener;

    public ExceptionListAdapter(Context context, HashMap<String, ArrayList<ThreatAppDetailItem>> map) {
        this.context = context;
        setItems(map);
    }

    /**
     * Any earlier contents are replaced. Categories missing from THREAT, or with a null or empty
     * list, are dropped, so every group has at least one child.
     */
    public final void setItems(HashMap<String, ArrayList<ThreatAppDetailItem>> map) {
        categories.clear();
        items.clear();
        // Groups follow the category order of THREAT.
        for (THREAT threat : THREAT.values()) {
            ArrayList<ThreatAppDetailItem> list = map.get(threat.getValue());
            if (list != null && !list.isEmpty()) {
                categories.add(threat.getValue());
                // The list is stored by reference and is shared with the caller's map.
                items.put(threat.getValue(), list);
            }
        }
    }

    public final void setExceptionUnlockListener(ExceptionUnlockListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This never returns null, because setItems adds a category only together with its list.
        return items.get(categories.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(categories.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; since hasStableIds returns false, the list view does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the only action is the unlock button.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        // An unknown category gives a negative index, and the raw category value is shown in place
        // of a localized name.
        int index = THREAT.Companion.valueToIndex(categories.get(groupPosition));
        String[] names = context.getResources().getStringArray(R.array.threat_category_str);
        ((TextView) view.findViewById(android.R.id.text1)).setText(index >= 0 ? names[index] : categories.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_threat_app_exception, parent, false);
        // These are captured when the row is bound, so the click acts on the app that the row
        // showed.
        final String category = categories.get(groupPosition);
        final ThreatAppDetailItem item = items.get(category).get(childPosition);
        ((ImageView) view.findViewById(R.id.text_icon)).setImageDrawable(PackageUtil.getAppIconOrDefault(context, item.getPkgName()));
        ((TextView) view.findViewById(R.id.text_title)).setText(String.format(context.getString(R.string.THRTAPP_DES_TXT01), item.getAppName()));
        // The click listener is set on every bind, because a recycled row view may now show a
        // different app.
        view.findViewById(R.id.exception_unlock).setOnClickListener(v -> {
            // This adapter's own lists are not changed here. The row stays until the listener
            // reloads the items through setItems.
            ThreatAppManager.INSTANCE.removeException(category, item.getPkgName());
            if (listener != null) {
                // Only the child position is passed; the listener does not receive the group.
                listener.onUnlockClick(v, childPosition);
            }
        });
        return view;
    }
}
