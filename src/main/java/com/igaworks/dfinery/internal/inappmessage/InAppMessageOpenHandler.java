/*
 * Given a location id and a payload, decides whether to refresh in-app message status from the
 * server before passing the event to InAppMessageHandler.onEvent. Three checks can skip the
 * refresh: two read timestamps from preferences and one counts the locally stored messages. If
 * none of them applies, a status request is sent and InAppMessageStatusCallback calls onEvent once
 * the response arrives. The preferences field comes from StoppableComponent and is cast to
 * PreferenceStore for reads.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.common.TimeFormatter;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.job.JobExecutor;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.json.SafeJsonObject;
import com.igaworks.dfinery.internal.json.StoppableComponent;
import com.igaworks.dfinery.internal.preference.PreferenceKeys;
import com.igaworks.dfinery.internal.preference.PreferenceStore;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.request.GetInAppMessageStatusRequest;
import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

public final class InAppMessageOpenHandler extends StoppableComponent {

    /**
     * Job scheduler that is handed to the request factory each time a status request is built.
     */
    private final JobScheduler clientContext;
    private final CampaignRepository requestFactory;
    private final InAppMessageDao campaignRepository;
    private final InAppMessageHandler messageStore;
    private final Logger logger;

    public InAppMessageOpenHandler(Preferences preferences, JobExecutor clientContext, CampaignRepository requestFactory, InAppMessageDao campaignRepository, InAppMessageHandler messageStore) {
        super(preferences);
        this.clientContext = clientContext;
        this.requestFactory = requestFactory;
        this.campaignRepository = campaignRepository;
        this.messageStore = messageStore;
        this.logger = Dfinery.getInstance().getLogger();
    }

    /**
     * Package-private accessors that let InAppMessageStatusCallback prune campaigns and resume the
     * event after the response.
     */
    final InAppMessageDao getCampaignRepository() {
        return this.campaignRepository;
    }

    final InAppMessageHandler getMessageStore() {
        return this.messageStore;
    }

    public final void handleOpen(String locationId, SafeJsonObject payload) {
        long nowDateUtc = DateUtils.getNowDateUtc();
        // Number of minutes that must pass between fetches, 10 by default. The same window is used
        // for both timestamp checks below.
        int fetchIntervalInMinutes = ((PreferenceStore) this.preferences).readInt(PreferenceKeys.getEncodedKey(51), 10);

        // Worked example: with the default of 10 and a stored time five minutes before now, the
        // difference is smaller than the window, so the refresh is skipped.
        if (nowDateUtc - ((PreferenceStore) this.preferences).readLong(PreferenceKeys.getEncodedKey(45)) < TimeFormatter.minutesToMillis(fetchIntervalInMinutes)) {
            this.logger.d("InAppMessageOpenHandler", "There is no need to bring in-app message status. It hasn't been long since I fetched an in-app message.", true);
        } else if (nowDateUtc - ((PreferenceStore) this.preferences).readLong(PreferenceKeys.getEncodedKey(50)) < TimeFormatter.minutesToMillis(fetchIntervalInMinutes)) {
            this.logger.d("InAppMessageOpenHandler", "There is no need to bring in-app message status. It hasn't been long since I fetched the status of in-app messages.", true);
        } else if (this.campaignRepository.getInAppMessageCount() == 0) {
            this.logger.d("InAppMessageOpenHandler", "There is no need to bring in-app message status. The number of in-app messages is 0.", true);
        } else {
            // The early return makes sure onEvent runs only once: here the callback calls it after
            // the response.
            this.requestFactory.createRequest(this.clientContext).send(new GetInAppMessageStatusRequest(this.preferences, this.campaignRepository), new InAppMessageStatusCallback(this, locationId, payload));
            return;
        }

        // Every branch that skips the refresh reaches this line, so the event is handled straight
        // away with the messages already stored.
        this.messageStore.onEvent(locationId, payload);

    }

}
