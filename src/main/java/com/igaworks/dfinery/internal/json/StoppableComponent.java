/*
 * Gives subclasses a preferences handle and the logger from the getInstance() singleton, and
 * checks two stored boolean flags so they can tell whether work should halt. isStopped answers
 * true when either flag is set; isDisabled looks at the first flag only.
 */
package com.igaworks.dfinery.internal.json;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

public abstract class StoppableComponent {
    public final Preferences preferences;
    public Logger logger;

    public StoppableComponent(Preferences preferences) {
        this.preferences = preferences;
        this.logger = Dfinery.getInstance().getLogger();
    }

    public final boolean isStopped() {
        // A missing store is logged and reported as not stopped, so work continues.
        if (ObjectUtils.isNull(preferences)) {
            logger.e("Stoppable", "preference is null", false);
            return false;
        }

        String encodeKey = PreferenceKeys.getEncodedKey(3);
        // The flag read under encoded key 3 is the one logged as disabled, and an unset flag reads
        // as false; key 5 is checked next and logged as paused.
        boolean isDisabled = ((PreferenceStore) preferences).readBoolean(encodeKey, false);
        if (isDisabled) {
            logger.i("Stoppable", "sdk is disabled", false);
            return true;
        }

        encodeKey = PreferenceKeys.getEncodedKey(5);
        boolean isPaused = ((PreferenceStore) preferences).readBoolean(encodeKey, false);
        if (isPaused) {
            logger.i("Stoppable", "sdk is paused", false);
            return true;
        }

        return false;
    }

    public final boolean isDisabled() {
        String encodeKey = PreferenceKeys.getEncodedKey(3);
        boolean isDisabled = ((PreferenceStore) preferences).readBoolean(encodeKey, false);
        if (isDisabled) {
            logger.i("Stoppable", "sdk is disabled", false);
            return true;
        }
        return false;
    }
}
