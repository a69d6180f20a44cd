package com.igaworks.dfinery.internal.listener;

import com.igaworks.dfinery.internal.threat.ThreatAppDetailItem;

import java.util.ArrayList;
import java.util.HashMap;

/** Receives ThreatAppManager's updates: the malware count and the threat apps by category. */
public interface ThreatListener {
    void onMalwareCountUpdated(int count);

    /**
     * Keys are category names; each value lists the apps found in that category.
     */
    void onCategoriesUpdated(HashMap<String, ArrayList<ThreatAppDetailItem>> categories);
}
