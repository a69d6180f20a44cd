/*
 * POST request that reports a CRM action on a campaign. The action type chooses the endpoint, and
 * the channel type decides whether a channel_sub_type key is written and with what value. getBody
 * rebuilds the body on every call from the constructor values plus a request time captured at
 * construction, then stores it in the inherited RequestBody.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.crm.ChannelSubTypes;
import com.igaworks.dfinery.internal.crm.ChannelTypes;
import com.igaworks.dfinery.internal.crm.CrmActionTypes;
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

public final class CrmEventRequest extends BaseRequest {
    /**
     * Integer code: ChannelTypes turns it into the channel_type name, and
     * ChannelSubTypes.ordinalOf turns it into the ordinal that drives the sub-type switch.
     */
    public final int channelType;
    /**
     * Integer code: CrmActionTypes turns it into the crm_action_type name, and getUrl maps it to
     * an endpoint.
     */
    public final int crmActionType;
    public final String campaignId;
    public final String locationId;
    public final String locationName;
    public final String locationType;
    public final SafeJsonObject device;
    public final JSONObject identity;
    public final Date requestTime;
    public final Logger logger;

    public CrmEventRequest(int channelType, int crmActionType, String campaignId, String locationId, String locationName, String locationType, SafeJsonObject identity, Preferences config, SafeJsonObject device) {
        super(config);
        this.channelType = channelType;
        this.crmActionType = crmActionType;
        this.campaignId = campaignId;
        this.locationId = locationId;
        this.locationName = locationName;
        this.locationType = locationType;
        this.identity = identity;
        this.device = device;
        this.logger = Dfinery.getInstance().getLogger();
        this.requestTime = new Date();
    }

    @Override
    public final RequestBody getBody() {
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("crm_action_type", CrmActionTypes.toName(this.crmActionType));
            body.put("campaign_id", this.campaignId);
            body.put("channel_type", ChannelTypes.toName(this.channelType));
            // Ordinal 4 or 5 writes "Android" and ordinal 6 puts a null value. Ordinals 1 to 3,
            // and any unmatched ordinal, write no channel_sub_type key at all.
            int channelOrdinal = ChannelSubTypes.ordinalOf(this.channelType);
            switch(channelOrdinal) {
                case 1:
                case 2:
                case 3:
                default:
                    break;
                case 4:
                case 5:
                    body.put("channel_sub_type", "Android");
                    break;
                case 6:
                    body.put("channel_sub_type", null);
            }

            body.put("location_id", this.locationId);
            body.put("location_type", this.locationType);
            body.put("location_name", this.locationName);
            body.put("identity", this.identity);
            body.put("device", this.device);
            SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            String requestTime = sdf.format(this.requestTime);
            body.put("request_datetime", requestTime);
        } catch (JSONException e) {
            this.logger.w("CrmEventRequest", e, true);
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
        String url;
        // The action type, not the channel type, goes through ChannelSubTypes.ordinalOf here.
        // Ordinal 2 selects the complete URL, 3 the impression URL and 4 the click URL; ordinal 1
        // or any other value returns null. With a null URL, BaseRequest.toString prints an empty
        // endpoint name.
        switch(ChannelSubTypes.ordinalOf(this.crmActionType)) {
            case 1:
            default:
                url = null;
                break;
            case 2:
                url = ServerUrls.getCompleteUrl();
                break;
            case 3:
                url = ServerUrls.getImpressionUrl();
                break;
            case 4:
                url = ServerUrls.getClickUrl();
        }

        return url;
    }
}
