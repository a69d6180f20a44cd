/*
 * Forwards a GNSS measurements event to the given callback's onGnssMeasurementsReceived; a null
 * callback throws NullPointerException.
 */
package com.igaworks.dfinery.internal.location;

import android.location.GnssMeasurementsEvent;

public abstract class GnssMeasurementsDispatcher {

    /**
     * 측정 정보 전달
     */
    public static void dispatchMeasurements(GnssMeasurementsEvent.Callback callback, GnssMeasurementsEvent measurements) {
        callback.onGnssMeasurementsReceived(measurements);
    }

}
