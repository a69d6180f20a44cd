package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The list of partner apps on the SmartAuth screen (AppListManager's items that may still be
 * offered). After each refresh the listener is told how many there are.
 */
public class AdListAdapter extends BaseAdapter {
    private final Context context;
    private final SessionController.Listener listener;
    private final ArrayList<AppItem> items = new ArrayList<>();

    public AdListAdapter(Context context, SessionController controller, SessionController.Listener listener) {
        this.context = context;
        this.listener = listener;
        // The constructor loads the items but does not notify the listener; only refreshData
        // reports the count.
        load();
    }

    public void refreshData() {
        load();
        listener.onCountChanged(items.size());
    }

    private void load() {
        // Rebuilt from the shared list each time, so items marked unavailable since the last load
        // drop out.
        items.clear();
        for (AppItem item : AppListManager.getInstance().getItems()) {
            if (item.isAvailable()) {
                items.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row. The platform's simple_list_item_1 layout is a single TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(items.get(position).getName());
        return view;
    }
}
