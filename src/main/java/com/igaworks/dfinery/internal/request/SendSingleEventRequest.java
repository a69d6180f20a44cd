/*
 * POST request to the events URL that carries one event plus common parameters. The constructor
 * derives a log id from the base timestamp and builds the body once; getBody returns that object.
 * updateEventDate re-dates the event later by patching the events object that was already built,
 * instead of rebuilding the body.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.property2.CommonParamsBuilder;
import com.igaworks.dfinery.internal.property2.SingleEventBuilder;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendSingleEventRequest extends BaseRequest {
    /**
     * Not final, because updateEventDate replaces it.
     */
    public String logId;
    public final JSONObject eventParams;
    public final IdentityManager deviceInfo;
    public final JSONObject commonParams;
    public final Logger logger;
    public final String eventType;

    /**
     * Replaces timestamp and logId. When the events object exists and is not empty, it overwrites
     * event_log_id and event_datetime in place. The trace id, the common section and all other
     * event fields keep the values set at construction.
     */
    public final void updateEventDate(Date date) {
        this.timestamp = date;
        this.logId = DateUtils.createLogId(date);
        SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String eventDatetime = sdf.format(date);
        // optJSONObject returns null when "events" is missing or is not an object; the emptiness
        // check then skips the patch.
        JSONObject eventsObj = this.body.getJson().optJSONObject("events");
        if (!ObjectUtils.isJsonObjectEmpty(eventsObj)) {
            try {
                eventsObj.put("event_log_id", this.logId);
                eventsObj.put("event_datetime", eventDatetime);
            } catch (JSONException e) {
                this.logger.w("SendSingleEventRequest", e, true);
            }
        }

    }

    public final String createLogId() {
        return DateUtils.createLogId(this.timestamp);
    }

    private void buildBody() {
        SafeJsonObject body = new SafeJsonObject();
        CommonParamsBuilder common = new CommonParamsBuilder(this.commonParams, this.deviceInfo.buildIdentityJson());
        SingleEventBuilder events = new SingleEventBuilder(this.timestamp, this.logId, this.eventType, this.eventParams, this.config);

        try {
            body.put("common", common.build());
            body.put("events", events.build());
        } catch (JSONException e) {
            this.logger.w("SendSingleEventRequest", e, true);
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

    public SendSingleEventRequest(String eventType, SafeJsonObject eventParams, Preferences config, SafeJsonObject commonParams, IdentityManager deviceInfo) {
        super(config);
        this.commonParams = commonParams;
        this.eventType = eventType;
        this.eventParams = eventParams;
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.logger = Dfinery.getInstance().getLogger();
        // logId must be set before buildBody, which passes it to SingleEventBuilder together with
        // the timestamp.
        String newLogId = this.createLogId();
        this.logId = newLogId;
        this.buildBody();
    }
}
