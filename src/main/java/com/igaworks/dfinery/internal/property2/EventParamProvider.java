/*
 * Copies every key and value of a caller-supplied event parameter object into the provider's
 * params object and returns that object.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.Dfinery;

import java.util.Iterator;

import org.json.JSONObject;

public final class EventParamProvider extends BaseParamProvider {

    public final JSONObject eventParams;

    public EventParamProvider(Preferences storage, SafeJsonObject eventParams) {
        super(storage);
        this.eventParams = eventParams;
    }

    public SafeJsonObject build() {
        // If isJsonObjectEmpty reports the input empty, nothing is copied and params comes back
        // empty.
        if (ObjectUtils.not(ObjectUtils.isJsonObjectEmpty(eventParams))) {
            try {
                Iterator<String> iterator = eventParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = eventParams.get(key);
                    params.put(key, value);
                }
            } catch (Exception e) {
                Dfinery.getInstance().getLogger().w("EventParamProvider", e, true);
            }
        }
        return params;
    }
}
