/*
 * Creates a web source registration request builder from a raw List of source params and the
 * top-origin URI; the raw List means its element type is not checked at compile time.
 */
package com.igaworks.dfinery.internal.measurement;

import android.adservices.measurement.WebSourceRegistrationRequest;
import android.net.Uri;

import java.util.List;

public abstract class WebSourceRegistrationFactory {
    public static WebSourceRegistrationRequest.Builder create(List list, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(list, uri);
    }
}
