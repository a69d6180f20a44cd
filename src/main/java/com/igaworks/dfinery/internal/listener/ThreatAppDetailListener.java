package com.igaworks.dfinery.internal.listener;

import android.view.View;

/** Clicks on a row of a threat-app category list: the row itself, or its delete button. */
public interface ThreatAppDetailListener {
    /**
     * position is the index of the tapped row in the list.
     */
    void onItemClick(View view, int position);

    /**
     * Only the delete button's click; a tap on the row goes to onItemClick.
     */
    void onDeleteClick(View view, int position);
}
