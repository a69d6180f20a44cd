/*
 * Casts an untyped object to GnssMeasurementsEvent.Callback; other types throw ClassCastException,
 * and null passes through.
 */
package com.igaworks.dfinery.internal.location;

import android.location.GnssMeasurementsEvent;

public abstract class GnssCallbackCaster {

    /**
     * GnssMeasurementsEvent.Callback 객체로 변환
     */
    public static GnssMeasurementsEvent.Callback asGnssCallback(Object callback) {
        return (GnssMeasurementsEvent.Callback) callback;
    }

}
