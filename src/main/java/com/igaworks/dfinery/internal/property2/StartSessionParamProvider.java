/*
 * Supplies the single parameter df_session_interval, computed once in the constructor from the
 * long stored under key 39 and the current clock.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;

import org.json.JSONException;

public final class StartSessionParamProvider extends BaseParamProvider {

    public StartSessionParamProvider(Preferences storage) {
        super(storage);
        try {
            params.put("df_session_interval", getSessionInterval());
        } catch (JSONException e) {
            logger.w("StartSessionParamProvider", e, true);
        }
    }

    public final SafeJsonObject getParams() {
        return params;
    }

    private long getSessionInterval() {
        long oldSessionTime = ((PreferenceStore) storage).readLong(PreferenceKeys.getEncodedKey(39));

        // A stored 0 yields 0; otherwise it is now minus the stored value, e.g. 1,000,000 −
        // 940,000 = 60,000, in milliseconds if the stored value is too.
        return oldSessionTime == 0 ?
                0 :
                System.currentTimeMillis() - oldSessionTime;
    }
}
