package com.igaworks.dfinery.internal.listener;

import android.view.View;

/** Click on the unlock button of a row in the threat-app exception list. */
public interface ExceptionUnlockListener {
    /**
     * position is the row of the list whose unlock button was clicked.
     */
    void onUnlockClick(View view, int position);
}
