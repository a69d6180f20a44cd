package com.telsarix.standin;

import com.telsarix.enginesdk.AHLOHAClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the statistics/crash-report part of libEngineManager.so (AHLOHAClient's natives),
 * which does not exist here. The key check is the licence server's, and its stand-in refuses every
 * key (-1033, licence not valid); with no report server, sending fails (-1).
 */
@Implements(AHLOHAClient.class)
public class ShadowAHLOHAClient {
    public static final int LICENSE_REFUSED = -1033;

    @Implementation
    protected static int bp(String licensekey) {
        return LICENSE_REFUSED;
    }

    @Implementation
    protected static int bq() {
        return 0;
    }

    @Implementation
    protected static int br(Object obj) {
        return -1;
    }
}
