/*
 * POST request to the connect-device endpoint. Its body pairs the given identity and device
 * objects with a request time recorded at construction. getBody rebuilds the JSON on every call
 * and swaps it into the inherited RequestBody, so the body stays empty until getBody runs.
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

public final class ConnectDeviceRequest extends BaseRequest {
    public final Date requestTime;
    /**
     * Hides BaseRequest.logger; both are set from the same Dfinery singleton call.
     */
    public final Logger logger;
    public final SafeJsonObject identity;
    public final SafeJsonObject device;

    public ConnectDeviceRequest(Preferences config, SafeJsonObject identity, SafeJsonObject device) {
        super(config);
        this.config = config;
        this.identity = identity;
        this.device = device;
        this.logger = Dfinery.getInstance().getLogger();
        // Taken after the base constructor has run, so it can be slightly later than the inherited
        // timestamp the trace id is based on.
        this.requestTime = new Date();
    }

    @Override
    public final RequestBody getBody() {
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("identity", this.identity);
            body.put("device", this.device);
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String requestTime = sdf.format(this.requestTime);
            body.put("request_datetime", requestTime);
        } catch (JSONException e) {
            this.logger.w("ConnectDeviceRequest", e, true);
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
        return ServerUrls.getConnectDeviceUrl();
    }
}
