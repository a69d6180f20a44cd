package com.igaworks.dfinery.internal.collaboration;

import android.content.Context;

import com.igaworks.dfinery.internal.logging.AnalyticsLogger;

/**
 * Start of a collaboration with a partner client that binds for the first time (see
 * CustomerProfileCheckController.startProfileCheck): it is counted as an analytics event whose
 * value is the collaboration view type (CollaborationViewType: 0 NONE, 1 BI).
 */
public final class CollaborationHelper {

    private CollaborationHelper() {
    }

    public static void start(Context context, int viewType) {
        // A null context logs nothing.
        if (context == null) {
            return;
        }
        // Logged as category COLLABORATION, action START with an empty label. The value is the
        // view type, for example 1 for BI.
        AnalyticsLogger.logEnd(context, "COLLABORATION", "START", "", viewType);
    }
}
