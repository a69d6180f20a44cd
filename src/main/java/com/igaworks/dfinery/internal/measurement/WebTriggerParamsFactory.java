/*
 * Wraps the WebTriggerParams builder constructor, taking the registration URI and returning a
 * fresh builder on every call.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.WebTriggerParams;
import android.net.Uri;

public abstract class WebTriggerParamsFactory {
    public static WebTriggerParams.Builder create(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }
}
