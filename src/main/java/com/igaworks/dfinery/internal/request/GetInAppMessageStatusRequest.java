/*
 * POST request to the campaign-status URL that lists campaign ids read from an InAppMessageDao.
 * The DAO is queried again on every getBody call, so the list matches the DAO's state at that
 * moment. The new JSON replaces the inherited body.
 */
package com.igaworks.dfinery.internal.request;

import com.igaworks.dfinery.internal.common.ServerUrls;
import com.igaworks.dfinery.internal.http.HttpMethod;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.json.SafeJsonArray;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.network.RequestBody;
import com.igaworks.dfinery.internal.preference.Preferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public final class GetInAppMessageStatusRequest extends BaseRequest {
    public InAppMessageDao campaignIds;

    @Override
    public final RequestBody getBody() {
        ArrayList campaignIdList = this.campaignIds.getCampaignIds();
        // An empty list becomes an empty JSON array, which is still sent under campaign_ids.
        SafeJsonArray list = new SafeJsonArray(campaignIdList);
        SafeJsonObject body = new SafeJsonObject();

        try {
            body.put("campaign_ids", list);
        } catch (JSONException e) {
            // Logs through BaseRequest's logger, since this class declares no logger of its own.
            this.logger.w("GetInAppMessageStatusRequest", e, true);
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
        return ServerUrls.getCampaignStatusUrl();
    }

    public GetInAppMessageStatusRequest(Preferences config, InAppMessageDao campaignIds) {
        super(config);
        this.campaignIds = campaignIds;
    }
}
