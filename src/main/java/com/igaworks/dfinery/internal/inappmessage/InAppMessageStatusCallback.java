/*
 * Finishes the deferred path of InAppMessageOpenHandler.handleOpen. It parses the raw response as
 * a status response, records the refresh time, and deletes the stored messages and validations of
 * campaigns the server reports as inactive. It then passes the location id and payload it was
 * given to the message handler. If the response is inactive or its data is invalid, nothing is
 * changed locally.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.response.DefaultResponse;
import com.igaworks.dfinery.internal.response.GetInAppMessageStatusCampaign;
import com.igaworks.dfinery.internal.response.GetInAppMessageStatusResponse;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import org.json.JSONObject;

final class InAppMessageStatusCallback implements ResponseListener {

    private final String locationId;
    private final JSONObject payload;
    private final InAppMessageOpenHandler openHandler;

    InAppMessageStatusCallback(InAppMessageOpenHandler openHandler, String locationId, SafeJsonObject payload) {
        this.locationId = locationId;
        this.payload = payload;
        this.openHandler = openHandler;
    }

    @Override
    public final void onFinish(Request request, DefaultResponse response) {
        // The request's trace id is carried into the parsed response together with the status
        // code, url and body.
        GetInAppMessageStatusResponse statusResponse = new GetInAppMessageStatusResponse(response.getStatusCode(), response.getUrl(), response.getBody(), request.getTraceId());

        if (statusResponse.isActive()) {
            // The timestamp is written only for valid data, so after a failed or invalid response
            // the status-interval check in handleOpen does not hold back the next open.
            if (statusResponse.getData().isValid()) {

                ((PreferenceStore) openHandler.preferences).writeLong(
                        PreferenceKeys.getEncodedKey(50),
                        DateUtils.getNowDateUtc()
                );

                // A null or empty campaign list leaves the stored messages as they are.
                if (!ObjectUtils.isListEmpty(statusResponse.getData().getCampaigns())) {
                    for (Object campaign : statusResponse.getData().getCampaigns()) {
            GetInAppMessageStatusCampaign campaignInfo = (GetInAppMessageStatusCampaign) campaign;
                        // Only campaigns reported as not active are purged. Both the message and
                        // its validation record are removed, by campaign id.
                        if (ObjectUtils.not(campaignInfo.isActive())) {
                            openHandler.getCampaignRepository().removeInAppMessageByCampaignId(campaignInfo.getCampaignId());
                            openHandler.getCampaignRepository().removeValidationByCampaignId(campaignInfo.getCampaignId());
                        }
                    }
                }
            }
        }

        // This line is reached on every outcome, so the open event is still handled with whatever
        // messages remain after pruning.
        openHandler.getMessageStore().onEvent(locationId, payload);
    }
}
