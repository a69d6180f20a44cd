/*
 * Measures each item view an adapter produces with no size limit and returns the widest measured
 * width in pixels. A null or empty adapter gives 0.
 */
package com.igaworks.dfinery.internal.logging;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class ListViewMeasurer {
    public static final int measureAdapterWidth(Context context, BaseAdapter adapter) {
        View v = null;
        int width = 0;
        int type = 0;
        // Mode 0 is MeasureSpec.UNSPECIFIED, so each view reports its natural width with no parent
        // limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int itemWidth;
        FrameLayout frameLayout = null;
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                int positionType = adapter.getItemViewType(i);
                // A view is reused as convertView only while the item type stays the same. When
                // the type changes, the old view is dropped so the adapter builds a fresh one of
                // the right kind.
                if (positionType != type) {
                    type = positionType;
                    v = null;
                }
                // One FrameLayout is created lazily and passed as the parent to each getView call
                // so inflated layouts can resolve their layout params. It is not added to any
                // hierarchy here.
                if (frameLayout == null) {
                    frameLayout = new FrameLayout(context);
                }
                v = adapter.getView(i, v, frameLayout);
                if (v != null) {
                    v.measure(widthMeasureSpec, heightMeasureSpec);
                }
                // items without a view count as 500 pixels wide
                itemWidth = v != null ? v.getMeasuredWidth() : 500;
                if (itemWidth > width) {
                    width = itemWidth;
                }
            }
        }
        return width;
    }
}
