/*
 * Notice screen built on the SDK's base notice activity; it sets static flags other code can read
 * while it is open, and clears pending notice notifications on creation.
 */
package com.telsarix.v3mobileplus.mainmenu.notice;

import android.app.Activity;
import android.os.Bundle;

import com.telsarix.v3mobileplus.utils.notification.NotificationIdUtil;
import com.igaworks.dfinery.internal.notice.BaseNoticeActivity;

public class MainNoticeActivity extends BaseNoticeActivity {

    public static boolean isShowing = false;
    public static Activity current;

    public MainNoticeActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isShowing = true;
        current = this;

        // The NOTICE notification group is cancelled before super.onCreate runs, using the
        // application context rather than the activity.
        NotificationIdUtil
                .cancelNotificationGroup(this.getApplicationContext(), NotificationIdUtil.NotificationId.NOTICE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only isShowing is reset here; current still points at this instance after destroy.
        isShowing = false;
    }
}
