/*
 * POST request to the events URL that carries a batch of postponed events together with common
 * parameters. The body is built once in the constructor, and getBody returns that same object
 * without rebuilding it. Later changes to the inputs are not picked up unless buildBody runs
 * again.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.postponed.PostponedEvents;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.property2.CommonParamsBuilder;
import com.igaworks.dfinery.internal.property2.EventsBuilder;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendPostponedEventRequest extends BaseRequest {
    public final PostponedEvents postponedEvents;
    public final JSONObject commonParams;
    public final IdentityManager deviceInfo;
    public final Logger logger;

    public final String getLogId() {
        return DateUtils.createLogId(this.timestamp);
    }

    public final void buildBody() {
        SafeJsonObject body = new SafeJsonObject();
        // Combines the given common parameters with identity JSON that IdentityManager builds
        // fresh for this call.
        CommonParamsBuilder common = new CommonParamsBuilder(this.commonParams, this.deviceInfo.buildIdentityJson());
        EventsBuilder events = new EventsBuilder(this.postponedEvents);

        try {
            body.put("common", common.build());
            body.put("events", events.build());
        } catch (JSONException e) {
            // After a JSONException the sections already put are kept and stored as the body.
            this.logger.w("SendPostponedEventRequest", e, true);
        }

        this.body.setJson(body);
    }

    @Override
    public final RequestBody getBody() {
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
        return ServerUrls.getEventsUrl();
    }

    public SendPostponedEventRequest(PostponedEvents postponedEvents, Preferences config, SafeJsonObject commonParams, IdentityManager deviceInfo) {
        super(config);
        this.commonParams = commonParams;
        this.postponedEvents = postponedEvents;
        this.deviceInfo = deviceInfo;
        // The fields and the logger must be set before buildBody, which reads them and logs
        // through the logger if something fails.
        this.logger = Dfinery.getInstance().getLogger();
        this.getLogId();
        this.buildBody();
    }
}
