package com.igaworks.dfinery.internal.listener;

import android.view.View;

/** Click on a category row of the threat-app report. */
public interface ThreatAppDetectionListener {
    /**
     * position is the index of the tapped category row.
     */
    void onItemClick(View view, int position);
}
