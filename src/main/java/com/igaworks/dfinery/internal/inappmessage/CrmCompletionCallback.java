/*
 * Response listener passed along with the CRM event request that onOpenFinished sends. When the
 * request finishes it only writes an info log through the manager's logger, and it ignores the
 * request and the response.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.response.DefaultResponse;

public final class CrmCompletionCallback implements ResponseListener {
    public final DefaultInAppMessageManager manager;

    public CrmCompletionCallback(DefaultInAppMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFinish(Request request, DefaultResponse response) {
        this.manager.logger.i("DefaultInAppMessageManager", "send in-app message complete crm event", false);
    }
}
