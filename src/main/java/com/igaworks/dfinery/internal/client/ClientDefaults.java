/*
 * Shared client timing defaults, converted from seconds to milliseconds: 5 for the timeouts, 3 for
 * the short timeout and retry delay.
 */
package com.igaworks.dfinery.internal.client;

import com.igaworks.dfinery.internal.common.TimeFormatter;

public interface ClientDefaults {

    int DEFAULT_TIMEOUT = (int) TimeFormatter.secondsToMillis(5);
    int SHORT_TIMEOUT = (int) TimeFormatter.secondsToMillis(3);
    int DEFAULT_RETRY_DELAY = (int) TimeFormatter.secondsToMillis(3);

}
