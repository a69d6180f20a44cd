/*
 * Holds a list row's title TextView, looked up once in the constructor, and bind copies an
 * AppListItem's title into it.
 */
package com.igaworks.dfinery.internal.applist;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsarix.v3mobileplus.R;

public class AppListViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;



    public AppListViewHolder(View view) {
        super(view);

        this.titleView = view.findViewById(R.id.tvMainViewAppListTitle);

    }


    public void bind(AppListItem item) {

        titleView.setText(item.getTitle());

    }
}
