/*
 * Passes an integer status to the given GNSS measurements callback's onStatusChanged method.
 */
package com.igaworks.dfinery.internal.location;

import android.location.GnssMeasurementsEvent;

public abstract class GnssStatusDispatcher {

    /**
     * 상태 정보 전달
     */
    public static void dispatchStatus(GnssMeasurementsEvent.Callback callback, int status) {
        callback.onStatusChanged(status);
    }

}
