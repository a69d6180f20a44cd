/*
 * Nests the given identity and device objects into a new SafeJsonObject under the keys "identity"
 * and "device"; each build call returns a new object.
 */
package com.igaworks.dfinery.internal.property2;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.support.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonParamsBuilder {

    public final JSONObject device;
    public final JSONObject identity;
    public final Logger logger;

    public CommonParamsBuilder(JSONObject device, SafeJsonObject identity) {
        this.identity = identity;
        this.device = device;
        this.logger = Dfinery.getInstance().getLogger();
    }

    public SafeJsonObject build() {
        SafeJsonObject commonParams = new SafeJsonObject();
        try {
            commonParams.put("identity", identity);
            commonParams.put("device", device);
        } catch (JSONException e) {
            // A JSONException is only logged and the object is still returned, without "device" if
            // the failure came from the first put.
            logger.w("CommonPropertyProvider", e, true);
        }
        return commonParams;
    }
}
