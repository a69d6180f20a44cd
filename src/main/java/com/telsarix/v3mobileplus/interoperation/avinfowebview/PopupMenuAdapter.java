package com.telsarix.v3mobileplus.interoperation.avinfowebview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsarix.v3mobileplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of AVInfoActivity's overflow popup: a title and a "new" mark. The order of addItem calls
 * gives the row indices that onItemClick acts on.
 */
public class PopupMenuAdapter extends BaseAdapter {

    public final Context context;
    /**
     * titles and newMarks are parallel lists. Only addItem keeps them the same length, and getView
     * reads both at one index.
     */
    public final List<String> titles = new ArrayList<>();
    public final List<Boolean> newMarks = new ArrayList<>();

    public PopupMenuAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String title, boolean isNew) {
        titles.add(title);
        newMarks.add(isNew);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids follow the insertion order of addItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_popup_menu, parent, false);
        }
        TextView titleView = view.findViewById(R.id.tvPopupMenuTitle);
        titleView.setText(titles.get(position));
        // The mark is set visible or gone every time, so a recycled row never keeps the previous
        // row's mark.
        view.findViewById(R.id.ivPopupMenuNew).setVisibility(newMarks.get(position) ? View.VISIBLE : View.GONE);
        return view;
    }
}
