/*
 * Builds a one-shot debug-mode authorization string from the activity's package name, its class
 * name, the current minute and the service ID. The activity is held weakly and cleared after a
 * successful build, so later calls on the same instance return null.
 */
package com.igaworks.dfinery.internal.provider2;

import android.app.Activity;

import com.igaworks.dfinery.Dfinery;
import com.igaworks.dfinery.DfineryProperties;
import com.igaworks.dfinery.internal.common.ObjectUtils;
import com.igaworks.dfinery.internal.common.StringUtils;

import com.igaworks.dfinery.internal.support.logger.Logger;
import com.igaworks.dfinery.internal.support.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DebugModeAuthorizer {
    public final WeakReference activityRef;
    public final Logger logger;

    public DebugModeAuthorizer(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.logger = Dfinery.getInstance().getLogger();
    }

    public final Object createAuthorization() {
        // activity 없으면 null 반환
        if (ObjectUtils.isNull(activityRef.get())) return null;

        // Application ID
        String applicationId = ((Activity) activityRef.get()).getApplicationContext().getPackageName();
        logger.v("DebugModeAuthorizationProvider", "applicationId: " + applicationId, false);

        // started activity
        String startedActivity = ((Activity) activityRef.get()).getClass().getCanonicalName();
        logger.v("DebugModeAuthorizationProvider", "startedActivity: " + startedActivity, false);

        // The timestamp has minute precision in the device's default time zone. The twelve-digit
        // string, and so the key, changes once a minute.
        DateFormat sdf = DateUtils.getSimpleDateFormat("yyyyMMddHHmm");
        sdf.setTimeZone(TimeZone.getDefault());
        String currentDate = sdf.format(new Date());
        logger.v("DebugModeAuthorizationProvider", "currentDate: " + currentDate, false);

        // The key combines the package name with the timestamp's String.hashCode, an int that may
        // be negative, not with the timestamp text itself.
        String encKey = StringUtils.concat(applicationId, currentDate.hashCode());
        String encValue = StringUtils.concat(startedActivity, DfineryProperties.getServiceId());
        String authorization = Encryptor.encrypt(encKey, encValue);
        logger.v("DebugModeAuthorizationProvider", "authorization: " + authorization, true);

        // Clearing makes this instance single-use: a second call sees no activity and returns null
        // before any logging.
        activityRef.clear();
        return authorization;
    }
}
