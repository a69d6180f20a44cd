/*
 * Returns the Class object for the Android GnssMeasurementsEvent.Callback type as a raw Class.
 */
package com.igaworks.dfinery.internal.location;

import android.location.GnssMeasurementsEvent;

public abstract class GnssCallbackClassHolder {

    /**
     * GnssMeasurementsEvent.Callback 클래스 반환
     */
    public static Class getCallbackClass() {
        return GnssMeasurementsEvent.Callback.class;
    }

}
