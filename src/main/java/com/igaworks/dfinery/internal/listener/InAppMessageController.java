package com.igaworks.dfinery.internal.listener;

import android.app.Activity;

import com.igaworks.dfinery.internal.inappmessage4.InAppMessageHost;
import com.igaworks.dfinery.internal.viewwrapper.BaseInAppMessageViewWrapper;

/**
 * Told by a view wrapper when its in-app message finished opening or closing.
 */
public interface InAppMessageController {
    /**
     * Called once the wrapper has finished opening its message in the given activity.
     */
    void onOpenFinished(Activity activity, BaseInAppMessageViewWrapper inAppMessage);

    /**
     * closeReason and carried are passed on as the wrapper reports them.
     */
    void onCloseFinished(String closeReason, InAppMessageHost closedInAppMessage, boolean carried);
}
