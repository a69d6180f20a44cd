/*
 * Final subclass of BaseInAppMessageViewWrapper that adds no fields or methods of its own. Its one
 * constructor forwards all twelve dependencies unchanged, and in the same order, to the base
 * constructor. Any behaviour of a wrapper built this way therefore comes from the base class; code
 * such as ViewAttacher reaches the shared state through base-class fields like
 * inAppMessageWebView, logger and eventTracker.
 */
package com.igaworks.dfinery.internal.inappmessage4;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.igaworks.dfinery.internal.campaign.CampaignRepository;
import com.igaworks.dfinery.internal.provider2.DeviceInfo2;
import com.igaworks.dfinery.internal.provider2.IdentityManager;
import com.igaworks.dfinery.internal.inappmessage.DefaultInAppMessageManager;
import com.igaworks.dfinery.internal.inappmessage2.InAppMessageDao;
import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;
import com.igaworks.dfinery.internal.job.JobScheduler;
import com.igaworks.dfinery.internal.preference.Preferences;
import com.igaworks.dfinery.internal.viewwrapper.BaseInAppMessageViewWrapper;

public final class HtmlFullInAppMessageViewWrapper extends BaseInAppMessageViewWrapper {

    public HtmlFullInAppMessageViewWrapper(
            @NonNull Activity activity,
            @NonNull DefaultDfineryInAppMessage defaultDfineryInAppMessage,
            @NonNull InAppMessageDao inAppMessageRepository,
            @NonNull DefaultInAppMessageManager inAppMessageManager,
            @NonNull Preferences eventTracker,
            @NonNull CampaignRepository campaignConfigurationRepository,
            @NonNull IdentityManager identityManager,
            @NonNull JobScheduler jobScheduler,
            @NonNull DeviceInfo2 deviceInfo,
            @NonNull ViewGroup rootView,
            @NonNull DefaultInAppMessageManager displayedInAppMessageManager,
            @NonNull DefaultInAppMessageManager dfineryInAppMessageManager) {

        // Three parameters share the type DefaultInAppMessageManager (inAppMessageManager,
        // displayedInAppMessageManager, dfineryInAppMessageManager), so the compiler cannot catch
        // two of them being swapped. The argument positions here must stay matched to the base
        // constructor's parameter order.
        super(activity,
                defaultDfineryInAppMessage,
                inAppMessageRepository,
                inAppMessageManager,
                eventTracker,
                campaignConfigurationRepository,
                identityManager,
                jobScheduler,
                deviceInfo,
                rootView,
                displayedInAppMessageManager,
                dfineryInAppMessageManager);
    }
}
