/*
 * Runnable that onOpenFinished posts as a job when an opened message has not yet had its frequency
 * checked. When run, it has the manager's message store raise the display frequency for that
 * message's campaign id.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.viewwrapper.BaseInAppMessageViewWrapper;

public final class CampaignEventTask implements Runnable {
    public final InAppMessageHost messageView;
    public final DefaultInAppMessageManager manager;

    public CampaignEventTask(DefaultInAppMessageManager manager,
                             BaseInAppMessageViewWrapper inAppMessage) {
        this.messageView = inAppMessage;
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.messageProvider.increaseFrequency(this.messageView.getMessage().getCampaignId());
    }
}
