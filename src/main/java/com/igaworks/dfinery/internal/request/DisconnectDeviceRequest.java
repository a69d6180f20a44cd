/*
 * POST request to the disconnect-device endpoint. Its body holds only the device object and a
 * request time taken at construction. getBody rebuilds the JSON on every call and replaces the
 * inherited body with it.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DisconnectDeviceRequest extends BaseRequest {
    public final JSONObject device;
    public final Date requestTime;
    /**
     * Hides BaseRequest.logger; both are set from the same Dfinery singleton call.
     */
    public final Logger logger;

    @Override
    public final RequestBody getBody() {
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("device", this.device);
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String requestTime = sdf.format(this.requestTime);
            body.put("request_datetime", requestTime);
        } catch (JSONException e) {
            // After a JSONException the keys already put are kept, and the partial body is still
            // stored and returned.
            this.logger.w("DisconnectDeviceRequest", e, true);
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
        return ServerUrls.getDisconnectDeviceUrl();
    }

    public DisconnectDeviceRequest(Preferences config, SafeJsonObject device) {
        super(config);
        this.config = config;
        this.device = device;
        this.logger = Dfinery.getInstance().getLogger();
        // Set once here, so every getBody call sends the same request_datetime.
        this.requestTime = new Date();
    }
}
