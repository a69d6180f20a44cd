/*
 * Runnable posted to the UI thread by DefaultInAppMessageManager once a message passes its checks.
 * It builds an HtmlFullInAppMessageViewWrapper from the message and the manager's collaborators,
 * passing the manager itself in three argument positions. It then records the wrapper as the
 * displayed message and attaches it to the current activity.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.inappmessage4.HtmlFullInAppMessageViewWrapper;

import java.lang.ref.SoftReference;

public final class ShowMessageTask implements Runnable {
    public final DefaultDfineryInAppMessage inAppMessage;
    public final DefaultInAppMessageManager manager;

	public ShowMessageTask(DefaultInAppMessageManager manager,
                           DefaultDfineryInAppMessage inAppMessage) {
        this.inAppMessage = inAppMessage;
        this.manager = manager;
    }

    @Override
    public void run() {
        HtmlFullInAppMessageViewWrapper displayingInAppMessageWrapper =
                new HtmlFullInAppMessageViewWrapper(
                        this.manager.activityRef.get(),
                        this.inAppMessage,
                        this.manager.messageProvider,
                        this.manager,
                        this.manager.settingsSource,
                        this.manager.campaignRepository,
                        this.manager.deviceInfo,
                        this.manager.scheduler,
                        this.manager.sessionInfo,
                        this.manager.container,
                        this.manager,
                        this.manager
                );
        // Storing the wrapper before attaching it makes checkAvailability refuse further displays
        // while this one is up.
        this.manager.displayedMessageRef = new SoftReference<>(displayingInAppMessageWrapper);
        this.manager.displayedMessageRef.get().attachActivity(this.manager.activityRef.get());
    }
}
