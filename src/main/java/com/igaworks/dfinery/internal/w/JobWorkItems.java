/*
 * Static helper that wraps a given Intent in a new Android JobWorkItem.
 */
package com.igaworks.dfinery.internal.w;

import android.app.job.JobWorkItem;
import android.content.Intent;

public abstract class JobWorkItems {
    public static JobWorkItem createJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }
}
