package com.igaworks.dfinery.internal.controller;

import com.igaworks.dfinery.internal.job.FinishCallback;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;

/**
 * Last step of disabling the SDK: stores the disabled flag and drops the queued events and the
 * stored in-app messages.
 */
public final class StorageSaveCallback implements FinishCallback {
    private final DefaultController controller;

    public StorageSaveCallback(DefaultController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinished() {
        // The cast requires the preferences to be a PreferenceStore.
        PreferenceStore store = (PreferenceStore) DefaultController.getPreferences(controller);
        store.writeBoolean(PreferenceKeys.getEncodedKey(3), true);
        // Flushed at once, so the disabled flag is stored before the queued events and in-app data
        // are dropped.
        store.flush();
        DefaultController.getEventStore(controller).clearEvents();
        DefaultController.getInAppStore(controller).removeAllData();
        DefaultController.getLogger(controller).i("DefaultController", "sdk is disabled", false);
    }
}
