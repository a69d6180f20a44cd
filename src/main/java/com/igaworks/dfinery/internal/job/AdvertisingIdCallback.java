package com.igaworks.dfinery.internal.job;

/**
 * Receives the Google advertising id and its limit-ad-tracking flag.
 */
public interface AdvertisingIdCallback {
    /**
     * limitAdTrackingEnabled true means the user opted out of ad personalisation.
     */
    void onFinished(String advertisingId, boolean limitAdTrackingEnabled);
}
