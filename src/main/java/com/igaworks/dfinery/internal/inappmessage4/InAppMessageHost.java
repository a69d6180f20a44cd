/*
 * Contract through which the web view reaches whatever shows a message: it reads the message,
 * checks dismissibility, and asks to close with a reason.
 */
package com.igaworks.dfinery.internal.inappmessage4;

import android.app.Activity;

import com.igaworks.dfinery.internal.inappmessage3.DefaultDfineryInAppMessage;

public interface InAppMessageHost {
    void dismiss();
    DefaultDfineryInAppMessage getMessage();
    boolean isDismissible();
    void closeWithReason(String reason, boolean send4xx);
    void attachActivity(Activity activity);
    void show();
}
