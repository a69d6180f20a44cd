/*
 * Wraps two Android calls that differ by API level. One builds an immutable activity
 * PendingIntent, with a background-start option on API 34 and above. The other sets slide
 * transitions, through overrideActivityTransition on API 34 and above and
 * overridePendingTransition below it. Both first check their non-null parameters with Kotlin's
 * Intrinsics, which throws on null.
 */
package com.igaworks.dfinery.internal.logging;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.telsarix.v3mobileplus.R;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityCompatHelper {
    /**
     * FLAG_IMMUTABLE is always OR'd into the caller's flags.
     */
    public final PendingIntent createPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter( intent, "intent");

        ActivityOptions options = null;
        // On API 34 and above, the creator's options allow a background activity start. Older
        // versions pass no options bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options = ActivityOptions.makeBasic();
            options.setPendingIntentCreatorBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        // E.g. flags FLAG_UPDATE_CURRENT becomes FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT; below API
        // 34 the options bundle is null.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE | flags,
                options != null ? options.toBundle() : null
        );

        // Guards the non-null return: a null from getActivity throws here.
        Intrinsics.checkNotNull(pendingIntent);
        return pendingIntent;
    }

    /**
     * anType 0 plays the open slide, entering from the right. Any other value plays the close
     * slide, entering from the left.
     */
    public final void overrideTransition(Activity activity, int anType) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        if(anType == 0) {
            // API 34 adds overrideActivityTransition. Older versions use overridePendingTransition
            // with the same animations.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The last argument is the background colour, set to transparent.
                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, R.anim.slide_in_from_right, R.anim.slide_out_to_left, Color.TRANSPARENT);
            } else {
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // OVERRIDE_TRANSITION_CLOSE covers the back direction, sliding in from the left
                // and out to the right.
                activity.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.slide_in_from_left, R.anim.slide_out_to_right,Color.TRANSPARENT);
            } else {
                activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        }
    }
}
