/*
 * Supplies the single parameter df_session_length, computed once in the constructor from two
 * stored longs; later storage changes do not update it.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;

import org.json.JSONException;

public final class EndSessionParamProvider extends BaseParamProvider {
    public final SafeJsonObject getParams() {
        return params;
    }

    public EndSessionParamProvider(Preferences storage) {
        super(storage);
        try {
            params.put("df_session_length", getSessionLength());
        } catch (JSONException e) {
            logger.w("EndSessionParamProvider", e, true);
        }
    }

    public final long getSessionLength() {
        long endTime = ((PreferenceStore) storage).readLong(PreferenceKeys.getEncodedKey(39));
        long startTime = ((PreferenceStore) storage).readLong(PreferenceKeys.getEncodedKey(38));
        // Key 39 value minus key 38 value, e.g. 125000 − 120000 = 5000; the result is negative
        // when the key 38 value is larger.
        return endTime - startTime;
    }
}
