/*
 * Keeps one NetworkRequestListener and hands it to every HttpV1Client it creates, together with
 * the JobScheduler passed in for that request.
 */
package com.igaworks.dfinery.internal.campaign;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.internal.client.HttpV1Client;
import com.igaworks.dfinery.internal.core.callback.NetworkRequestListener;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.support.logger.Logger;

public final class CampaignRepository {
    public final Logger logger = Dfinery.getInstance().getLogger();
    public NetworkRequestListener listener;

    public final void setListener(NetworkRequestListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the listener held at call time, so setListener must run first; a later setListener
     * does not change clients already created.
     */
    public final HttpV1Client createRequest(JobScheduler scheduler) {
        return new HttpV1Client(scheduler, this.listener);
    }
}
