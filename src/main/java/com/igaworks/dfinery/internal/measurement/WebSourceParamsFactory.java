/*
 * Wraps the WebSourceParams builder constructor, taking the registration URI and returning a new
 * builder on each call.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.WebSourceParams;
import android.net.Uri;

public abstract class WebSourceParamsFactory {
    public static WebSourceParams.Builder create(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }
}
