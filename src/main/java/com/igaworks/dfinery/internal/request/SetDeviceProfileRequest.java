/*
 * POST request to the device-profile URL. Its body holds the given device properties and a request
 * time taken at construction. getBody rebuilds the JSON on every call and stores it in the
 * inherited body.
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

public final class SetDeviceProfileRequest extends BaseRequest {
    public final SafeJsonObject deviceProperties;
    public final Date requestTime;
    /**
     * Hides BaseRequest.logger; both are set from the same Dfinery singleton call.
     */
    public final Logger logger;

    @Override
    public final RequestBody getBody() {
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("device_properties", this.deviceProperties);
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String requestDatetime = sdf.format(this.requestTime);
            body.put("request_datetime", requestDatetime);
        } catch (JSONException e) {
            // After a JSONException the keys already put are kept, and the partial body is still
            // stored and returned.
            this.logger.w("SetDeviceProfileRequest", e, true);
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
        return ServerUrls.getDeviceProfileUrl();
    }

    public SetDeviceProfileRequest(Preferences config, SafeJsonObject deviceProperties) {
        super(config);
        this.config = config;
        this.deviceProperties = deviceProperties;
        this.logger = Dfinery.getInstance().getLogger();
        // Set once here, so every getBody call sends the same request_datetime.
        this.requestTime = new Date();
    }
}
