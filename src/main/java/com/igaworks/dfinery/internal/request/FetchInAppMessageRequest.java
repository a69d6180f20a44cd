/*
 * POST request to the campaign URL that fetches in-app messages. Its body carries a checksum,
 * identity, device and a last-fetch datetime that is read from preferences when getBody runs.
 * Every getBody call rebuilds the JSON and stores it in the inherited body.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetchInAppMessageRequest extends BaseRequest {
    public final String checksum;
    public final JSONObject identity;
    public final JSONObject device;
    public final Logger logger;

    public FetchInAppMessageRequest(String checksum, SafeJsonObject identity, SafeJsonObject device, Preferences config) {
        super(config);
        this.checksum = checksum;
        this.identity = identity;
        this.device = device;
        this.logger = Dfinery.getInstance().getLogger();
        // Replaces the base timestamp after the trace id was already derived from it, so the trace
        // id keeps the time of the base constructor.
        this.timestamp = new Date();
    }

    @Override
    public final RequestBody getBody() {
        // config must be a PreferenceStore; any other Preferences implementation fails here with
        // ClassCastException.
        PreferenceStore store = (PreferenceStore) this.config;
        String key = PreferenceKeys.getEncodedKey(46);
        // The string stored under this computed key is what the body sends as last_fetch_datetime.
        String lastFetchDatetime = store.readString(key, false);
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("checksum", this.checksum);
            body.put("identity", this.identity);
            body.put("device", this.device);
            // A null or empty stored value both produce an explicit null for last_fetch_datetime.
            if (ObjectUtils.isNotEmpty(lastFetchDatetime)) {
                body.put("last_fetch_datetime", lastFetchDatetime);
            } else {
                body.put("last_fetch_datetime", null);
            }
        } catch (JSONException e) {
            this.logger.w("FetchInAppMessageRequest", e, true);
        }

        this.body.setJson(body);
        return this.body;
    }

    @Override
    public final Map getHeaders() {
        return this.headers;
    }

    @Override
    public final HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public final String getUrl() {
        return ServerUrls.getCampaignUrl();
    }
}
